package browser.utils;

import android.content.Context;

import browser.ui.activities.HomeActivity;

/**
 * Voice input for the address: the spoken words are opened as a search or address.
 */
public class YuYinUtil {
    private static YuYinUtil instance;

    public static synchronized YuYinUtil getInstance(Context context) {
        if (instance == null) {
            instance = new YuYinUtil();
        }
        return instance;
    }

    public void start(HomeActivity activity) {
        activity.showVoiceSearch();
    }
}
