package com.norvanex.modulefunc;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulefunc.search.BrowserSettings;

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
}
