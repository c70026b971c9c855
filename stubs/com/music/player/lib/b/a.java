package com.music.player.lib.b;

import com.music.player.lib.bean.BaseAudioInfo;

/**
 * Stand-in for the music player library's track under its shrunk name: a BaseAudioInfo.
 */
public class a extends BaseAudioInfo {
}
