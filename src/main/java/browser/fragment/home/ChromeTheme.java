package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle CHROME: a plain home page: a centred logo, a rounded search box and the icons.
 */
public class ChromeTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_chrome;
    }
}
