package com.norvanex.modulefunc;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulefunc.search.BrowserSettings;

import org.robolectric.RuntimeEnvironment;

/**
 * The application's onCreate loads the ad-block rules on a thread of its own: it reads the
 * database (creating it when missing), then stamps "adupdate" and asks for the default rule list
 * (which fails quietly without a network). Tests that want the database or the blocker to
 * themselves wait for it first.
 */
public final class StartLoad {
    private StartLoad() {
    }

    public static void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (SharedPrefs.getLong("adupdate", 0) == 0 && BrowserSettings.getInstance().isAdblock()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the start load, then lets go of the database and deletes its file, so that the
     * test starts from none.
     */
    public static void freshDatabase() throws InterruptedException {
        await();
        closeDatabase();
        RuntimeEnvironment.getApplication().deleteDatabase("yjBrowser.db");
    }

    /**
     * Closes the helper the DAOs share: it points at the application and files of the test that
     * opened it.
     */
    public static void closeDatabase() {
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }
}
