/*
 * Checks that BaseBottom.create picks the bar class for the bottom style saved in the application
 * settings, and that the choice is stored. Each check saves a style first and then builds a bar
 * for the same main activity.
 */
package com.norvanex.modulecolorful;

import com.example.moduledatabase.settings.enums.BottomStyle;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.DinaryBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.LineBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.NeBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.OldBottom;
import com.norvanex.modulefunc.activitys.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.vellanex.MainActivity;

import static org.junit.Assert.*;

/** The bottom bar the main screen gets for the style saved in the settings. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {
    /**
     * JUnit makes a new test instance per test method, so a fresh main activity is built and set
     * up for each test.
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * The style must be saved before create runs, because create reads the saved setting and not
     * an argument.
     */
    private BaseBottom bar(int style) {
        BaseApplication.getInstance().setBottomTheme(style, true);
        return BaseBottom.create(home);
    }

    @Test
    public void savedBottomStyleChoosesTheBar() {
        assertEquals(OldBottom.class, bar(BottomStyle.OLD.getState()).getClass());
        assertEquals(NeBottom.class, bar(BottomStyle.NEWMIMICRY.getState()).getClass());
        assertEquals(LineBottom.class, bar(BottomStyle.LINE.getState()).getClass());
        assertEquals(DinaryBottom.class, bar(BottomStyle.DINARY.getState()).getClass());
        // The style value 7 also yields NeBottom.
        assertEquals(NeBottom.class, bar(7).getClass());
        // The choice is kept for the next start.
        bar(BottomStyle.LINE.getState());
        assertEquals(BottomStyle.LINE.getState(), new BaseApplication().getBottomTheme());
    }
}
