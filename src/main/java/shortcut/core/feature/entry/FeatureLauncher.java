package shortcut.core.feature.entry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.norvanex.modulebase.events.SearchVipEvent;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the built-in features behind the home page's tiles: the video library and the translator.
 */
public class FeatureLauncher {
    private static final FeatureLauncher INSTANCE = new FeatureLauncher();

    public static FeatureLauncher getInstance() {
        return INSTANCE;
    }

    /** The video library, searching for text (empty: its start page). */
    public void openWithText(Context context, String text) {
        SearchVipEvent event = new SearchVipEvent();
        event.setUrl(text);
        EventBus.getDefault().postSticky(event);
        start(context, "com.norvanex.modulemovie.ui.activitys.LightVipCode");
    }

    /** The translator. */
    public void openDefault(Context context) {
        start(context, "com.norvanex.moduletraslate.ui.Translate");
    }

    private void start(Context context, String className) {
        try {
            context.startActivity(new Intent().setClassName(context, className));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastText(context, context.getString(R.string.home_screen_missing));
        }
    }
}
