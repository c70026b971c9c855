/*
 * Tracks the current native video player shown over a UcWebView page and the on-page rectangle it
 * should use. setVideoRect stores the rectangle as height and width ratios with left and top
 * offsets, where -1 means no bounds, and the getters hand these out. addVideoView and setVideoview
 * make a player current and record it in videoViews. pauseAll and releaseAll reach every recorded
 * player, while the single-player methods act only on videoView. The hidden flag blocks new
 * players until releaseVideo or resetVideoState clears it.
 */
package com.norvanex.modulewebuc.client;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webcontainer.VideoView2;

import java.util.ArrayList;

public class SysVideoController implements VideoView2 {
    /**
     * Written by setVideoRect on every call, even when the rectangle itself is rejected.
     */
    private int displayMode;


    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int size) {
        displayMode = size;
    }

    float videoHeight = 0f;
    float videoWidth = 0f;
    float videoLeft = 0f;
    float videoTop = 0f;

    UcWebView webViewHolder;

    public SuperPlayerView videoView = null;

    private boolean hidden = false;

    /**
     * Every player passed to setVideoview, including null, stays here until releaseAll clears the
     * list.
     */
    private ArrayList<SuperPlayerView> videoViews = new ArrayList<>();

    public SysVideoController(ViewGroup sysInerWebView) {
    }

    public SysVideoController(UcWebView sysInerWebView) {
        this.webViewHolder = sysInerWebView;
    }

    @Override
    public float getHeightRatio() {
        return videoHeight;
    }

    @Override
    public float getWidthRatio() {
        return videoWidth;
    }

    @Override
    public float getLeftOffset() {
        return videoLeft;
    }

    @Override
    public float getTopOffset() {
        return videoTop;
    }

    @Override
    public SuperPlayerView getVideoview() {
        return videoView;
    }

    @Override
    public void setVideoRect(int size, float args0, float args1, float x, float y) {

        this.displayMode = size;

        Log.e("getVideo", args0 + "::" + args1 + "::" + x + "::" + y);

        // Identical values return early, after displayMode has already been updated.
        if (args0 == this.videoHeight && args1 == this.videoWidth && x == this.videoLeft && y == this.videoTop) {
            return;
        }

        // A rectangle is kept only with height 0.2 to 1, width 0.3 to 1.1 and top at least 0;
        // anything else keeps the previous values.
        if (args0 >= 0.2f && args0 <= 1f) {
            if (args1 >= 0.3f && args1 <= 1.1f) {
                if (y >= 0f) {
                    this.videoHeight = args0;
                    this.videoWidth = args1;
                    this.videoLeft = x;
                    this.videoTop = y;

                    //防止超过右边界
                    if (args1 + x > 1f) {
                        this.videoLeft = x - ((x + args1) - 1f);
                    }
                }
            }
        }
    }


    @Override
    public void setNotShowVideo(boolean notShowVideo) {
        hidden = notShowVideo;
        // -1 marks "no bounds" and can never pass the range checks in setVideoRect.
        videoHeight = -1f;
        videoWidth = -1f;
        videoLeft = -1f;
        videoTop = -1f;
        // releaseVideo sets hidden back to false when a player is current, so the value given
        // here is applied again afterwards.
        this.releaseVideo();
        hidden = notShowVideo;
    }

    @Override
    public boolean isNotShowVideo() {
        return hidden;
    }

    @Override
    public synchronized void addVideoView(SuperPlayerView videoView, ViewGroup.LayoutParams lp) {


        // While hidden is set, offered players are ignored, neither stored nor released.
        if (hidden)
            return;

        // If the current player is still attached to a parent, the new one is released and the
        // current one is kept. Otherwise the new one becomes current, and it is added to the web
        // view's core view, which must be a ViewGroup, only when layout params are given.
        if (this.videoView != null && this.videoView.getParent() != null) {
            videoView.release();
        } else {

            setVideoview(videoView);

            if (lp != null) {
                View view = webViewHolder.getCoreView();
                ((ViewGroup) view).addView(videoView, lp
                );
            }
        }

    }

    @Override
    public void setVideoview(SuperPlayerView videoview) {

        // Appends before replacing the current player, so the old one stays reachable by pauseAll
        // and releaseAll.
        videoViews.add(videoview);
        this.videoView = videoview;
    }


    @Override
    public synchronized void pauseAll() {
        for (SuperPlayerView v : videoViews) {
            if (v != null) {
                v.pause();
            }
        }
    }

    @Override
    public synchronized void releaseAll() {
        // Each player is paused, released and detached from its parent before the list is emptied;
        // null entries are skipped.
        for (SuperPlayerView v : videoViews) {
            if (v != null) {
                v.pause();
                v.release();
                ViewGroup view = (ViewGroup) v.getParent();
                if (view != null) {
                    view.removeView(v);
                }
            }
        }
        videoViews.clear();
    }

    @Override
    public void releaseVideo() {
        // Geometry is reset and hidden cleared only when a player is current.
        // removeVideoFromWebView must run before videoView is nulled, since it reads that field.
        if (videoView != null) {
            hidden = false;
            videoHeight = -1f;
            videoWidth = -1f;
            videoLeft = -1f;
            videoTop = -1f;
            videoView.pause();
            videoView.release();
            this.removeVideoFromWebView();
            videoView = null;
        }
    }


    @Override
    public void exitFullScreen() {
        if (videoView != null && videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
    }

    public void hideVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVideoView() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public void resetVideoState() {
        hidden = false;
        videoHeight = -1f;
        videoWidth = -1f;
        videoLeft = -1f;
        videoTop = -1f;
    }

    /**
     * Uses the player's vertical position in the window. With auto-small enabled and the player
     * not in full screen, a playing player whose top has scrolled above the window goes to a tiny
     * window; otherwise tiny mode ends unless isScrollNoHide is true.
     */
    public void handleScroll(int scrollY) {
        if (videoView != null) {
            int[] location = new int[2];
            videoView.getLocationInWindow(location);
            int leftTop = location[1];
            if (!BrowserSettings.getInstance().isWebvideoAutoSmall())
                return;

            if (videoView.isFullScreen())
                return;

            if (leftTop < 0 && videoView.isPlaying()) {
                videoView.startTinyScreenInwindow();
            } else {
                if (!videoView.isScrollNoHide()) {
                    videoView.stopTinyScreen();
                }
            }
        }
    }


    /**
     * Leaves tiny mode and pauses, then pauses again after 5000 ms. The delayed task reads
     * videoView when it runs, so it pauses whichever player is current then, or nothing if there
     * is none.
     */
    public void pauseDelayed() {
        if (videoView != null) {
            if (videoView.isTinyScreen()) {
                videoView.stopTinyScreen();
            }
            videoView.pause();

            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null) {
                        videoView.pause();
                    }
                }
            }, 5000);
        }
    }


    public void pauseVideo() {
        if (videoView == null)
            return;
        videoView.pause();
    }

    /**
     * A player in the tiny window keeps playing.
     */
    public void pauseIfNotTiny() {
        if (videoView == null)
            return;

        if (videoView.isTinyScreen())
            return;

        videoView.pause();
    }

    public void resumeVideo() {
        if (videoView != null) {
            videoView.resume();
        }
    }


    @Override
    public void removePlayView(RemovePlayViewEvent updateInputEvent) {
        if (videoView != null) {
            if (videoView.isTinyScreen()) {
                videoView.stopTinyScreen();
            }
            videoView.pause();
            videoView.release();
            this.removeVideoFromWebView();
            // Clearing the current player first makes the releaseVideo call inside setNotShowVideo do
            // nothing, so the hidden flag from the event stays set.
            setVideoview(null);
            setNotShowVideo(updateInputEvent.getNotshow());
        }
    }

    @Override
    public void removeVideoFromWebView() {
        // Any exception while detaching is caught and printed, so callers such as releaseVideo
        // carry on.
        try {
            if (videoView != null) {
                ViewGroup view = (ViewGroup) videoView.getParent();
                if (view != null) {
                    view.removeView(videoView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
