package com.baoyz.bigbang.core.action;

import android.content.Context;

import com.baoyz.bigbang.core.BigBangRegistry;
import com.norvanex.modulebase.file.ActivityLauncher;

/**
 * Searches the text in the browser's main screen (as its "query"). The context must be an
 * Activity.
 */
public class SearchHandler implements BigBangRegistry.Action {

    public static SearchHandler create() {
        return new SearchHandler();
    }

    @Override
    public void start(Context context, String text) {
        ActivityLauncher.openMain(context, text);
    }
}
