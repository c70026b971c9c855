package com.uc.webview.export.internal.uc;

import com.uc.webview.export.media.MediaPlayerFactory;

/**
 * Stand-in for the UC web SDK's CoreFactory, which hands out the UC core's global object. The
 * stand-in core is Android's WebView, which plays media with its own player, so a factory set here
 * is not used.
 */
public final class CoreFactory {
    private static final CoreFactory WEB_KIT = new CoreFactory();

    public static CoreFactory getUCMobileWebKit() {
        return WEB_KIT;
    }

    public void setMediaPlayerFactory(MediaPlayerFactory factory) {
    }
}
