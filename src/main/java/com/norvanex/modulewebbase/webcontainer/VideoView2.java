package com.norvanex.modulewebbase.webcontainer;

import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

/**
 * The app's own video players laid over a page. The rectangle is given as fractions of the page
 * view; -1 means none is set.
 */
public interface VideoView2 {

    float getHeightRatio();

    float getWidthRatio();

    float getLeftOffset();

    float getTopOffset();

    /**
     * size is the display mode of the player.
     */
    void setVideoRect(int size, float height, float width, float left, float top);

    /**
     * The current player, or null.
     */
    SuperPlayerView getVideoview();

    void setVideoview(SuperPlayerView videoView);

    void addVideoView(SuperPlayerView videoView, ViewGroup.LayoutParams lp);

    /**
     * true keeps players of this page hidden; either way the current player is released.
     */
    void setNotShowVideo(boolean notShow);

    boolean isNotShowVideo();

    void showVideoView();

    void exitFullScreen();

    void pauseAll();

    void releaseVideo();

    void releaseAll();

    void removePlayView(RemovePlayViewEvent event);

    void removeVideoFromWebView();
}
