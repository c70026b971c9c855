package com.music.player.lib.bean;

/**
 * Stand-in for the music player library's track description. Callers create tracks through its
 * subclass AudioInfo.
 */
public abstract class BaseAudioInfo {
    private long audioId;
    private String audioName;
    private String audioPath;
    private String audioCover;

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }
}
