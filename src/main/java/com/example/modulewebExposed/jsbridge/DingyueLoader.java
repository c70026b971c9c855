package com.example.modulewebExposed.jsbridge;

import android.content.Context;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DingyueBean;

import java.util.ArrayList;

/**
 * Keeps the search subscriptions the user has switched on (the server list filtered by the read
 * key, then the locally added ones), loaded once and reused.
 */
public class DingyueLoader {
    private static DingyueLoader sInstance;
    private ArrayList<DingyueBean> mDingyues;

    private DingyueLoader(Context context) {
        SharedPrefs.init(context.getApplicationContext());
    }

    public static synchronized DingyueLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DingyueLoader(context);
        }
        return sInstance;
    }

    /**
     * A non-empty cached list is handed back at once unless reload is set; otherwise the list is
     * fetched and the callback runs on the network thread.
     */
    public void loadDingyue(SearchEngine.DingyueCallback callback, boolean reload) {
        if (!reload && mDingyues != null && !mDingyues.isEmpty()) {
            callback.onDingyueResult(mDingyues);
            return;
        }
        SearchEngine.getInstance().loadSearchSubscriptions(new SearchEngine.DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> dingyues) {
                mDingyues = dingyues;
                callback.onDingyueResult(dingyues);
            }
        });
    }
}
