package com.norvanex.modulefunc.activitys;

import com.example.moduledatabase.prefs.LauncherIconStore;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.tencent.mmkv.MMKV;

/**
 * The application the manifest names. It extends the process-wide holder of modulebase, so both
 * getInstance methods return this one object.
 */
public class BaseApplication extends com.norvanex.modulebase.globalvariable.BaseApplication {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        SettingsStore.init(this);
        SharedPrefs.init(this);
        LauncherIconStore.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getInstance2() {
        return instance;
    }
}
