/*
 * Keeps one current SuperPlayerView laid over a SysInerWebView and tracks its rectangle as height,
 * width, left and top ratios. setVideoRect checks and stores the rectangle, then posts a SIZE
 * VideoInputEvent on the EventBus so listeners can lay the player out again. addVideoView attaches
 * a player to the web view. setVideoview records a player as current and also appends it to a
 * history list, which pauseAll and releaseAll walk. The hidden flag and the four ratio fields are
 * shared state: -1 in the ratios marks "no rectangle", and hidden blocks new players until it is
 * cleared.
 */
package com.norvanex.modulewebsys.view.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebsys.view.SysInerWebView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Util class for handling View Video
 */

public class VideoPlayerController implements VideoView2 {
    /**
     * Parent the player is added to and removed from. It stays null when the ViewGroup constructor
     * is used, because that constructor does not keep its argument, and removeVideoFromWebView
     * then does nothing.
     */
    SysInerWebView webView;
    private int size;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Ratios are -1 after a reset. An accepted height is at least 0.2, so -1 never equals it, and
     * the next valid setVideoRect is not skipped as unchanged.
     */
    float heightRatio = 0f;
    float widthRatio = 0.0f;

    float leftOffset = 0f;
    float topOffset = 0f;


    public SuperPlayerView videoView = null;
    private boolean hidden = false;

    /**
     * Holds every player passed to setVideoview, including null entries, so pauseAll and
     * releaseAll also reach players that are no longer current. Only releaseAll empties it.
     */
    private ArrayList<SuperPlayerView> videoViews = new ArrayList<>();

    public VideoPlayerController(ViewGroup mCustomViewContainer) {
    }

    public VideoPlayerController(SysInerWebView context) {
        webView = context;
    }


    @Override
    public float getHeightRatio() {
        return heightRatio;
    }

    @Override
    public float getWidthRatio() {
        return widthRatio;
    }

    @Override
    public float getLeftOffset() {
        return leftOffset;
    }

    @Override
    public float getTopOffset() {
        return topOffset;
    }

    @Override
    public SuperPlayerView getVideoview() {
        return videoView;
    }

    @Override
    public void setVideoRect(int size, float height, float width, float left, float top) {
        // size is stored even when the rectangle below is rejected.
        this.size = size;
        Log.e("getVideo", height + "::" + width + "::" + left + "::" + top);
        // Same rectangle and a player is present: nothing changes and no event is posted.
        if (height == heightRatio && width == widthRatio && left == leftOffset && top == topOffset && videoView != null)
            return;
        // Rejects out-of-range input, for example height 0.1 or width 1.2, and leaves the previous
        // rectangle in place. left is not range-checked here.
        if (!(height >= 0.2f && height <= 1f && width >= 0.3f && width <= 1.1f && top >= 0))
            return;
        heightRatio = height;
        widthRatio = width;
        leftOffset = left;
        topOffset = top;
        // keep the video inside the right edge
        if (width + left > 1f) {
            // Example: width 0.8 and left 0.4 give an overflow of about 0.2, so leftOffset becomes
            // about 0.2 and the right edge lands at 1.
            float shirnk = width + left - 1f;
            leftOffset = left - shirnk;
        }
        // Posted only for an accepted rectangle, after all four fields hold their final values.
        EventBus.getDefault().post(new VideoInputEvent(VideoInputEvent.Type.SIZE));
    }

    @Override
    public void setNotShowVideo(boolean notshowvideo) {

        hidden = notshowvideo;

        heightRatio = -1f;
        widthRatio = -1f;
        leftOffset = -1f;
        topOffset = -1f;

        releaseVideo();
        // releaseVideo sets hidden back to false when a player exists, so the flag is assigned
        // again here to keep the requested value.
        hidden = notshowvideo;
    }


    @Override
    public boolean isNotShowVideo() {
        return hidden;
    }

    @Override
    public synchronized void addVideoView(SuperPlayerView videoView, ViewGroup.LayoutParams lp) {
        if (hidden) {
            return;
        }
        // A player is already attached, so the incoming one is released and dropped and the
        // current one stays.
        if (this.videoView != null && this.videoView.getParent() != null) {
            videoView.release();
            return;
        }
        // The player is recorded even when lp is null; it then becomes current without being added
        // to the web view.
        setVideoview(videoView);
        if (lp != null) {
            webView.addView(videoView, lp);
        }
    }

    @Override
    public void setVideoview(SuperPlayerView v) {
        videoViews.add(v);
        videoView = v;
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
        for (SuperPlayerView v : videoViews) {
            if (v != null) {
                v.pause();
                v.release();
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        }
        videoViews.clear();
    }

    @Override
    public void releaseVideo() {
        // The rectangle and the hidden flag are cleared before release, so a new player can be
        // added and the next setVideoRect is applied.
        if (videoView != null) {
            hidden = false;
            heightRatio = -1f;
            widthRatio = -1f;
            leftOffset = -1f;
            topOffset = -1f;

            videoView.pause();
            videoView.release();
            removeVideoFromWebView();
            videoView = null;
        }
    }

    @Override
    public void exitFullScreen() {
        if (videoView != null && videoView.isFullScreen())
            videoView.stopFullScreen();
    }

    public void hideVideoView() {
        if (videoView != null)
            videoView.setVisibility(View.GONE);
    }

    @Override
    public void showVideoView() {
        if (videoView != null)
            videoView.setVisibility(View.VISIBLE);
    }

    public void resetState(){
        hidden = false;
        heightRatio = -1f;
        widthRatio = -1f;
        leftOffset = -1f;
        topOffset = -1f;
    }

    public void handleScroll(int scrollY) {
        if (videoView == null) return;
        int[] location = new int[2];
        videoView.getLocationInWindow(location);
        int y = location[1];
        if (!BrowserSettings.getInstance().isWebvideoAutoSmall())
            return;
        if (videoView.isFullScreen()) return;
        // A negative window y means the player's top has scrolled above the window, so a playing
        // video moves to the tiny in-window view. Otherwise the tiny view is closed, unless
        // isScrollNoHide is set.
        if (y < 0 && videoView.isPlaying()) {
            videoView.startTinyScreenInwindow();
        } else {
            if (!videoView.isScrollNoHide()) {
                videoView.stopTinyScreen();
            }
        }

    }

    public void pauseWithDelay() {
        if (videoView == null) return;
        if (videoView.isTinyScreen())
            videoView.stopTinyScreen();
        videoView.pause();
        // The second pause, after 5000 ms, reads videoView only when it runs. It pauses whichever
        // player is current at that point, or nothing if the field has been cleared.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SuperPlayerView current = videoView;
                if (current != null)
                    current.pause();
            }
        }, 5000);
    }

    public void pauseIfNotTiny() {
        if (videoView == null) return;
        if (videoView.isTinyScreen())
            return;
        videoView.pause();
    }

    public void resumeVideo() {
        if (videoView == null) return;
        videoView.resume();
    }

    @Override
    public void removePlayView(RemovePlayViewEvent updateInputEvent) {
        if (videoView != null) {
            if (videoView.isTinyScreen()) {
                videoView.stopTinyScreen();
            }
            videoView.pause();
            videoView.release();
            removeVideoFromWebView();
            // Clearing the player first means the releaseVideo inside setNotShowVideo finds
            // nothing to release. That call then only resets the ratios and applies the event's
            // hidden flag. It also appends a null entry to videoViews.
            setVideoview(null);
            setNotShowVideo(updateInputEvent.getNotshow());
        }
    }

    @Override
    public void removeVideoFromWebView() {
        try {
            if (webView != null) {
                int count = webView.getChildCount();
                // Only the first SuperPlayerView child is removed. The break matters: removing a
                // child shifts the later ones down and leaves count stale.
                for (int i = 0; i < count; i++) {
                    View v = webView.getChildAt(i);
                    if (v instanceof SuperPlayerView) {
                        webView.removeViewAt(i);
                        break;
                    }
                }
                Log.e("ss", "s");
            }
        } catch (Exception e) {
            // Errors during removal are caught and only printed, so callers go on to clear
            // videoView anyway.
            e.printStackTrace();
        }
    }


}
