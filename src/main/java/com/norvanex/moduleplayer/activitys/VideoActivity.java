package com.norvanex.moduleplayer.activitys;

import android.os.Bundle;
import android.text.TextUtils;

import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.WebVideoController;

/**
 * Plays one video. Extras: url, name (the title; the url when missing), full (start in full
 * screen) and small (play in the floating window and put this screen in the background; closing
 * the float brings it back). The manifest also starts it as VideoTogetherActivity.
 */
public class VideoActivity extends BaseActivity {

    private SuperPlayerView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getVideoUrl();
        String name = getIntent().getStringExtra("name");
        mPlayer = new SuperPlayerView(this);
        setContentView(mPlayer);
        WebVideoController controller = new WebVideoController(this);
        controller.addDefaultControlComponent(TextUtils.isEmpty(name) ? url : name, false, url, url);
        mPlayer.setVideoController(controller);
        mPlayer.setUrl(url);
        mPlayer.start();
        if (getIntent().getBooleanExtra("full", false)) {
            mPlayer.startFullScreen();
        } else if (getIntent().getBooleanExtra("small", false)) {
            mPlayer.startTinyScreen();
            // Without the overlay permission the settings page opened instead and this stays.
            if (mPlayer.isTinyScreen()) {
                moveTaskToBack(true);
            }
        }
    }

    protected String getVideoUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The floating window keeps playing while this screen is in the background.
        if (!mPlayer.isTinyScreen()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.resume();
    }

    @Override
    public void onBackPressed() {
        if (!mPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }
}
