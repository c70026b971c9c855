package ext.app.web.page;

import android.content.Context;

import com.norvanex.modulebase.file.ActivityLauncher;

/**
 * Shows a web page (terms, privacy) in a light-app window over the current screen.
 */
public class UrlOpener {

    public void open(Context context, String url) {
        ActivityLauncher.openLightApp(context, url);
    }
}
