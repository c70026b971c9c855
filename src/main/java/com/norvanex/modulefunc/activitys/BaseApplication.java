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
        new Thread(() -> { if (com.norvanex.modulefunc.AdBlocker.getInstance().isAdBlockEnabled()) com.norvanex.modulefunc.AdBlocker.getInstance().loadRules(null, com.norvanex.modulefunc.store.AdBlockDao.getUrlAndHostRules(), new com.example.moduledatabase.dao.AdWhiteDao(this).getAllUrls()); }).start(); // load the ad-block rules at start
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getInstance2() {
        return instance;
    }
}
