package com.music.player.lib.g;

/**
 * Stand-in for the music player library's shrunk player configuration, built as a.a().d(...).
 * The stand-in player has nothing to configure.
 */
public class a {

    public static a a() {
        return new a();
    }

    /** Player option; not used by the stand-in. */
    public a d(int option) {
        return this;
    }
}
