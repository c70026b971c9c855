package com.music.player.lib.listener;

/**
 * Stand-in for the music player library's "player ready" callback, told once initialize has
 * the player ready.
 */
public interface MusicInitializeCallBack {
    void onSuccess();
}
