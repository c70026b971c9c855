package com.music.player.lib.listener;

/**
 * Stand-in for the music player library's track listener: told which track of the list
 * starts playing (onPlayMusiconInfo is spelt as in the library).
 */
public interface MusicPlayerInfoListener {
    void onPlayMusiconInfo(com.music.player.lib.bean.AudioInfo musicInfo, int position);
}
