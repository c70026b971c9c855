package com.norvanex.modulewebbase.utils;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

/**
 * Sends the system WebView's traffic through a proxy. Does nothing where the WebView does not
 * support proxy override.
 */
public class ProxyHelper {

    public static void setProxy(String host, int port) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) return;
        ProxyConfig config = new ProxyConfig.Builder().addProxyRule(host + ":" + port).build();
        ProxyController.getInstance().setProxyOverride(config, Runnable::run, () -> {
        });
    }

    public static void clearProxy() {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) return;
        ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> {
        });
    }
}
