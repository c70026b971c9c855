package com.music.player.lib.model;

/**
 * Stand-in for the music player library's player configuration, built as
 * MusicPlayerConfig.Build().setDefaultPlayModel(...) (Build is spelt as in the library).
 * The stand-in player has nothing to configure.
 */
public class MusicPlayerConfig {

    public static MusicPlayerConfig Build() {
        return new MusicPlayerConfig();
    }

    /** The play mode used until the user picks one; not used by the stand-in. */
    public MusicPlayerConfig setDefaultPlayModel(int playModel) {
        return this;
    }
}
