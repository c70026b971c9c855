package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's WebStorage: the pages' web storage, kept by Android's own store.
 */
public class WebStorage {
    private static final WebStorage INSTANCE = new WebStorage();

    public static WebStorage getInstance() {
        return INSTANCE;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
