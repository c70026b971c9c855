package com.norvanex.moduleuser.helper;

import android.content.Context;

import com.norvanex.modulebase.file.ActivityLauncher;

/**
 * Plays a video in the app's own player.
 */
public class PlayerLauncher {

    /** Opens url full screen in VideoActivity, showing title. */
    public static void play(Context context, String url, String title) {
        ActivityLauncher.openVideoPlayer(context, url, title);
    }
}
