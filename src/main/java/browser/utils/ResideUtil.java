package browser.utils;

import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.prefs.SettingsStore;

/**
 * Creates the page-tools drawer for the chosen menu style: the classic side drawer while the
 * side-menu mode ("RESIDEMODE", set in the guide; on by default) is on, else the tile panel.
 */
public class ResideUtil {

    public static ResideUtilImpl create(HomeActivity activity, CallBack callBack) {
        if (!SettingsStore.getBoolean("RESIDEMODE", true)) {
            return new ResideSimpleUtil(activity, callBack);
        }
        ResideOldUtil drawer = new ResideOldUtil(activity, callBack);
        drawer.setupDrawer();
        return drawer;
    }

    /** The drawer's header: a tap on the user's picture. */
    public interface CallBack {
        void onAvatarClick();

        void onUserIconClick();
    }
}
