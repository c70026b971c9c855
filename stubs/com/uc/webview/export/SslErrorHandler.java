package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's SslErrorHandler: answers the Android core's certificate-error
 * handler.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
