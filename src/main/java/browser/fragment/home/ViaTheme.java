package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle VIA: a minimal home page: a small logo and search box over a compact icon grid.
 */
public class ViaTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_via;
    }
}
