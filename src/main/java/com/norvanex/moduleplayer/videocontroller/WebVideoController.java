package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;

import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.geek.thread.GeekThreadPools;

/**
 * The controller of videos opened from web pages and the player screens.
 */
public class WebVideoController extends StandardVideoController {

    public WebVideoController(Context context) {
        super(context);
    }

    /**
     * Shows the title, turns seeking off for a live stream and records the video (with the page
     * it came from) in the play history, where the player later saves its position.
     */
    public void addDefaultControlComponent(String title, boolean isLive, String url, String originUrl) {
        mTitle.setText(title);
        mSeekBar.setEnabled(!isLive);
        setCanChangePosition(!isLive);
        GeekThreadPools.executeWithGeekThreadPool(() -> PlayerHistoryDao.addHistory(title, url, originUrl));
    }
}
