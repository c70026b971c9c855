package com.music.player.lib.e;

/**
 * Stand-in for the music player library's shrunk "player ready" callback.
 */
public interface a {
    void onSuccess();
}
