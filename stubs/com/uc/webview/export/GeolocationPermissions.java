package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's GeolocationPermissions: the origins' saved location permissions,
 * kept by Android's own store.
 */
public class GeolocationPermissions {
    private static final GeolocationPermissions INSTANCE = new GeolocationPermissions();

    public static GeolocationPermissions getInstance() {
        return INSTANCE;
    }

    public void clearAll() {
        android.webkit.GeolocationPermissions.getInstance().clearAll();
    }
}
