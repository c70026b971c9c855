package com.music.player.lib.e;

/**
 * Stand-in for the music player library's shrunk track listener: told which track of the list
 * starts playing.
 */
public interface d_2 {
    void i(com.music.player.lib.b.a musicInfo, int position);
}
