package ext.app.search.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.norvanex.modulebase.events.SearchActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the search screen (address entry with suggestions) on the given text.
 */
public class SearchPanelManager {
    private static final SearchPanelManager INSTANCE = new SearchPanelManager();

    public static SearchPanelManager getInstance() {
        return INSTANCE;
    }

    /** Returns false when the search screen is not available. */
    public boolean show(Context context, String text) {
        EventBus.getDefault().postSticky(new SearchActivityEvent(text));
        try {
            context.startActivity(new Intent().setClassName(context,
                    "com.norvanex.moduleuser.ui.activitys.SearchActivity"));
            return true;
        } catch (ActivityNotFoundException e) {
            EventBus.getDefault().removeStickyEvent(SearchActivityEvent.class);
            return false;
        }
    }
}
