package com.norvanex.moduleplayer.activitys;

/**
 * Plays the video to be watched together, given as the "togetherurl" extra (the address the
 * sniff panel had hosted for the other device, or the video's own).
 */
public class ToogetherPlayActivity extends VideoActivity {

    @Override
    protected String getVideoUrl() {
        return getIntent().getStringExtra("togetherurl");
    }
}
