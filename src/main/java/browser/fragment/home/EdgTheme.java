package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle EDG: a card home page: the search box on a card over the background image, the icons below.
 */
public class EdgTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_edg;
    }
}
