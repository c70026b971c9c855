package com.norvanex.modulebase.file;

import com.google.gson.Gson;

/**
 * Holds the one Gson of the process. The holder built last, normally the BrowserSettings
 * subclass, is the one getInstance returns.
 */
public class AppGsonHolder {

    private static final Gson GSON = new Gson();

    private static AppGsonHolder instance;

    /**
     * Set on every scroll of a page, read by nobody yet.
     */
    private boolean scrolled;

    public AppGsonHolder() {
        instance = this;
    }

    public static AppGsonHolder getInstance() {
        if (instance == null) {
            new AppGsonHolder();
        }
        return instance;
    }

    public Gson getGson() {
        return GSON;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }
}
