package com.uc.webview.export.media;

/**
 * Stand-in for the UC web SDK's MediaPlayer: a player a MediaPlayerFactory supplies for a page's
 * video. The core sends it commands by name ("setDataSource", "release", ...).
 */
public interface MediaPlayer {
    void setListener(MediaPlayerListener listener);

    Object execute(String command, int arg1, int arg2, Object args);
}
