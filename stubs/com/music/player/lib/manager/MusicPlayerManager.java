package com.music.player.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.music.player.lib.bean.AudioInfo;
import com.music.player.lib.bean.BaseAudioInfo;
import com.music.player.lib.listener.MusicInitializeCallBack;
import com.music.player.lib.listener.MusicPlayerInfoListener;
import com.music.player.lib.model.MusicPlayerConfig;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the music player library's player manager, getInstance() being the shared
 * instance. It plays a list of tracks (by their audio path) one after another with a MediaPlayer.
 * The library's settings, player screen, notification and lock screen options (init,
 * setMusicPlayerConfig, setNotificationEnable, setLockForeground, setPlayerActivityName,
 * setLockActivityName) are accepted and have no effect, as the stand-in plays without any screen.
 */
public final class MusicPlayerManager {
    private static final MusicPlayerManager INSTANCE = new MusicPlayerManager();
    private MediaPlayer player;
    private List<BaseAudioInfo> playlist;
    private MusicPlayerInfoListener trackListener;

    private MusicPlayerManager() {
    }

    public static MusicPlayerManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public MusicPlayerManager init(Context context) {
        return this;
    }

    public MusicPlayerManager setMusicPlayerConfig(MusicPlayerConfig config) {
        return this;
    }

    public MusicPlayerManager setNotificationEnable(boolean enable) {
        return this;
    }

    public MusicPlayerManager setLockForeground(boolean enable) {
        return this;
    }

    public MusicPlayerManager setPlayerActivityName(String activityClassName) {
        return this;
    }

    public MusicPlayerManager setLockActivityName(Object activityClassName) {
        return this;
    }

    /** Sets the listener told about each track that starts. */
    public MusicPlayerManager setPlayInfoListener(MusicPlayerInfoListener listener) {
        trackListener = listener;
        return this;
    }

    /** Gets the player ready; the stand-in needs no service, so it is ready at once. */
    public void initialize(Context context, MusicInitializeCallBack callback) {
        callback.onSuccess();
    }

    /** Plays the list from the given index on. */
    public void startPlayMusic(List<BaseAudioInfo> list, int index) {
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
    public void unInitialize(Activity activity) {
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
                trackListener.onPlayMusiconInfo((AudioInfo) track, index);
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
