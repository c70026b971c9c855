/*
 * Checks that a user script stored in the local database can be switched off and on from its list
 * screen, and that each switch both updates the stored flag and changes the script list the
 * browser runs. Each test starts on a fresh database and closes it afterwards.
 */
package com.norvanex.moduleuser;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** User screens doing their job on the local database. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh database per test keeps scripts stored by one test out of the next.
        StartLoad.freshDatabase();
    }

    @After
    public void tearDown() {
        StartLoad.closeDatabase();
    }

    @Test
    public void userScriptIsSwitchedOffAndOnFromItsList() {
        JSFromNetBean js = new JSFromNetBean();
        js.setJsname("Dark pages");
        js.setJsconttent("document.body.style.background='#000';");
        // The stored extra flag starts at "0", which the list shows as checked.
        MySptDao.upsert(new MySptBean(0, -1, js, "md5dark", "0", "t"));

        // As GuideActivity and ResideOldUtil start it.
        SupportJSActivity activity = Robolectric.buildActivity(SupportJSActivity.class,
                new Intent(app, SupportJSActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lv_scripts);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dark pages", list.getAdapter().getItem(0));
        assertTrue(list.isItemChecked(0));

        // A tap switches it off: the store marks it off and the browser no longer runs it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Running the main looper lets the work posted by the click reach the store and the
        // browser settings before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", MySptDao.getByMd5("md5dark").getExtra());
        assertFalse(list.isItemChecked(0));
        // When switched off, no script in the browser's running list may carry this script's md5.
        for (JSFromNetBean running : BrowserSettings.getInstance().getJsList()) {
            assertNotEquals("md5dark", running.getMd5());
        }

        // A second tap switches it on again and hands it to the browser.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        // Switching back on returns the flag to "0" and puts the script back among those the
        // browser runs.
        assertEquals("0", MySptDao.getByMd5("md5dark").getExtra());
        assertTrue(list.isItemChecked(0));
        boolean runs = false;
        for (JSFromNetBean running : BrowserSettings.getInstance().getJsList()) {
            runs |= "md5dark".equals(running.getMd5());
        }
        assertTrue(runs);
    }
}
