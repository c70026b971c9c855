package com.uc.webview.export.media;

import android.content.Context;

/**
 * Stand-in for the UC web SDK's MediaPlayerFactory: supplies the players and controls that replace
 * the core's own for a page's video.
 */
public interface MediaPlayerFactory {
    boolean valid();

    void init(Context context, Settings settings, String version);

    MediaPlayer create(int id, Context context, String pageUrl, boolean isVideo, boolean isFullScreen, String url);

    MediaController createMediaController(int id, Context context);

    boolean isMediaSupported(String mediaType);

    boolean isTypeSupported(String mimeType);

    String[] typeSupports();

    String playerName();

    boolean mediaControllerOnlyForSelfPlayer();
}
