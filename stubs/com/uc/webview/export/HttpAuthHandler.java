package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's HttpAuthHandler: answers the Android core's HTTP authentication
 * request.
 */
public class HttpAuthHandler {
    private final android.webkit.HttpAuthHandler handler;

    HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
        this.handler = handler;
    }

    public boolean useHttpAuthUsernamePassword() {
        return handler.useHttpAuthUsernamePassword();
    }

    public void cancel() {
        handler.cancel();
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }
}
