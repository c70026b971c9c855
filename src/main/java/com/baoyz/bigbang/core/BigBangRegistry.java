package com.baoyz.bigbang.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The actions a BigBang screen can start on its words, by name ("search", "copy", "share"), and
 * its look settings.
 */
public class BigBangRegistry {
    private static final Map<String, Action> ACTIONS = new HashMap<>();

    /** Something done with the chosen text. */
    public interface Action {
        void start(Context context, String text);
    }

    /** A second registration under the same name replaces the first. */
    public static void registerAction(String name, Action action) {
        ACTIONS.put(name, action);
    }

    /** Does nothing for an unknown name or an empty text. */
    public static void startAction(Context context, String name, String text) {
        Action action = ACTIONS.get(name);
        if (action != null && !TextUtils.isEmpty(text)) {
            action.start(context, text);
        }
    }

    /** Pixels between words on a line; 0, as this app sets none, keeps the layout's own. */
    public static int getItemSpace() {
        return 0;
    }

    /** Pixels between lines; 0 keeps the layout's own. */
    public static int getLineSpace() {
        return 0;
    }

    /** Word size in sp; 0 keeps the layout's own. */
    public static int getItemTextSize() {
        return 0;
    }
}
