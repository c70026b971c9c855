package com.uc.webview.export.media;

import android.view.View;

/**
 * Stand-in for the UC web SDK's MediaController: the controls shown over a page's video.
 */
public interface MediaController {
    View asView();

    void onMessage(String message, long arg1, long arg2, Object args);

    void setMediaPlayerControl(MediaPlayerControl control);

    /** Lets the controls command the player by name ("start", "pause", ...). */
    interface MediaPlayerControl {
        Object execute(String command, int arg1, int arg2, Object args);
    }
}
