package com.uc.webview.export.media;

/**
 * Stand-in for the UC web SDK's MediaPlayerListener: where a MediaPlayer reports its events. The
 * Android core behind the stand-in plays media itself and hands out no listener.
 */
public interface MediaPlayerListener {
}
