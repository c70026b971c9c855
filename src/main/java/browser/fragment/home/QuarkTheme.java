package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle QUARK: a search-first home page: a large search box in the middle, the icons below.
 */
public class QuarkTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_quark;
    }
}
