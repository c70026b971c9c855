package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's WebResourceError: wraps the error the Android core reports.
 */
public class WebResourceError {
    private final android.webkit.WebResourceError error;

    WebResourceError(android.webkit.WebResourceError error) {
        this.error = error;
    }

    public int getErrorCode() {
        return error.getErrorCode();
    }

    public CharSequence getDescription() {
        return error.getDescription();
    }
}
