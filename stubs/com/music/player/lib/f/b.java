package com.music.player.lib.f;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.music.player.lib.bean.BaseAudioInfo;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the music player library's shrunk player manager, h0() being the shared instance.
 * It plays a list of tracks (by their audio path) one after another with a MediaPlayer. The
 * library's player screen, notification and window options (k0, s0, O, H, v, K) are accepted and
 * have no effect, as the stand-in plays without any screen.
 */
public final class b {
    private static final b INSTANCE = new b();
    private MediaPlayer player;
    private List<BaseAudioInfo> playlist;
    private com.music.player.lib.e.d_2 trackListener;

    private b() {
    }

    public static b h0() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public b k0(Context context) {
        return this;
    }

    public b s0(com.music.player.lib.g.a config) {
        return this;
    }

    public b O(boolean option) {
        return this;
    }

    public b H(boolean option) {
        return this;
    }

    public b v(String activityClassName) {
        return this;
    }

    public b K(Object option) {
        return this;
    }

    /** Sets the listener told about each track that starts. */
    public b c(com.music.player.lib.e.d_2 listener) {
        trackListener = listener;
        return this;
    }

    /** Gets the player ready; the stand-in needs no service, so it is ready at once. */
    public void m0(Context context, com.music.player.lib.e.a callback) {
        callback.onSuccess();
    }

    /** Plays the list from the given index on. */
    public void P(List<BaseAudioInfo> list, int index) {
        onStop();
        playlist = list;
        play(index);
    }

    /** Stops playback and frees the player. */
    public void onStop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The library's per-Activity clean-up; after onStop the stand-in holds nothing more. */
    public void v0(Activity activity) {
    }

    private void play(int index) {
        BaseAudioInfo track = playlist.get(index);
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mp.setOnPreparedListener(p -> {
            p.start();
            if (trackListener != null) {
                trackListener.i((com.music.player.lib.b.a) track, index);
            }
        });
        mp.setOnCompletionListener(p -> {
            onStop();
            if (index + 1 < playlist.size()) {
                play(index + 1);
            }
        });
        try {
            mp.setDataSource(track.getAudioPath());
            mp.prepareAsync();
        } catch (IOException e) {
            onStop();
        }
    }
}
