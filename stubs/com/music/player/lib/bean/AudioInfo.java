package com.music.player.lib.bean;

/**
 * Stand-in for the music player library's track: the concrete BaseAudioInfo callers create and
 * hand to the player.
 */
public class AudioInfo extends BaseAudioInfo {
}
