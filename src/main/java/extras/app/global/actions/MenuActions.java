package extras.app.global.actions;

import android.content.Context;
import android.content.Intent;

/**
 * Screens the menus open from anywhere in the app.
 */
public class MenuActions {
    private static final MenuActions INSTANCE = new MenuActions();

    public static MenuActions getInstance() {
        return INSTANCE;
    }

    public static void openDownloads(Context context) {
        context.startActivity(new Intent().setClassName(context, "browser.ui.activities.DownloadedActivity"));
    }

    /** The per-site permissions (downloads, outside links, sniffing ...). */
    public void openProhibit(Context context) {
        context.startActivity(new Intent().setClassName(context, "com.norvanex.moduleuser.ui.activitys.PowerActivity"));
    }
}
