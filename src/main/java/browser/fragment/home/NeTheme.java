package browser.fragment.home;

import com.norvanex.modulemain.R;

/**
 * HomeStyle NEWMIMICRY: the mimicry (neumorphic) home page: the search box and icons sit on raised tiles.
 */
public class NeTheme extends NativeTheme {

    @Override
    protected int getLayoutId() {
        return R.layout.home_theme_mimicry;
    }
}
