package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle OLD: the first home page: logo, search box and icon grid on the page background.
 */
public class OldTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_old;
    }
}
