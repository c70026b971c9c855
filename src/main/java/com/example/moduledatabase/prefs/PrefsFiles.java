package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvanex.modulebase.globalvariable.BaseApplication;

/**
 * The context the static stores open their preferences files with. Until init runs, the
 * application instance is used.
 */
final class PrefsFiles {
    private static Context context;

    private PrefsFiles() {
    }

    static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    static SharedPreferences open(String name) {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
