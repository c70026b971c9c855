/*
 * Tracks an embedded web video player inside a web container: it stores normalized layout values
 * (scale, width, x, y) reported for a video index, adds player views to the host view, and pauses,
 * shrinks to a tiny window, hides or releases them. The current player is held in playerView,
 * while every added player also goes into players for bulk pause and release. Layout values are
 * set to -1 on release, reset or disable, so the next real updateLayout values never match and are
 * stored. The hidden flag blocks attachPlayer until release or reset clears it.
 */
package com.norvanex.modulewebbase;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;

public class VideoPlayerManager {

    private int videoIndex;

    float scale = 0;
    float width = 0;
    float x = 0;
    float y = 0;

    SuperPlayerView playerView = null;

    private boolean hidden = false;
    private ArrayList<SuperPlayerView> players = new ArrayList<>();

    WebContainer viewHost;

    /**
     * Leaves viewHost unset, unlike the WebContainer constructor, which attachPlayer uses when
     * layout params are given.
     */
    public VideoPlayerManager(ViewGroup webContainer) {

    }

    public VideoPlayerManager(WebContainer webContainer) {
        viewHost = webContainer;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public float getScale() {
        return scale;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public SuperPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Records the index even when the values are rejected; values are stored only if they differ
     * from the current ones, scale is within 0.2 to 1, width within 0.3 to 1.1, and y is not
     * negative.
     */
    public void updateLayout(int index, float scale, float width, float x, float y) {
        videoIndex = index;
        Log.e("getVideo", scale + "::" + width + "::" + x + "::" + y);
        if (scale == this.scale && width == this.width && x == this.x && y == this.y) {
            //根据数值判断是否有变化，有变化才刷新
            return;
        }
        if (scale < 0.2F || scale > 1) {
            return;
        }

        if (width < 0.3F || width > 1.1F) {
            return;
        }

        if (y < 0) {
            return;
        }

        this.scale = scale;
        this.width = width;
        this.x = x;
        this.y = y;
        // Shifts x left so the right edge stays within 1, for example x 0.5 and width 0.8 give
        // 1.3, so x becomes 0.2.
        float tmp = x + width;
        if (tmp > 1) {
            this.x = x - (tmp - 1);
        }
    }

    /**
     * The layout values become -1 even when there is no player, in which case release does
     * nothing.
     */
    public void disableVideo(boolean notshow) {
        //禁用视频
        hidden = notshow;
        scale = -1;
        width = -1;
        x = -1;
        y = -1;
        release();
        // Set again because release clears hidden whenever a player exists.
        hidden = notshow;
    }

    public boolean isHidden() {
        return hidden;
    }

    public synchronized void attachPlayer(SuperPlayerView videoView, ViewGroup.LayoutParams lp) {

        if (hidden) {
            return;
        }
        // A current player already in a view hierarchy wins, and the new view is released unshown;
        // otherwise it becomes the current player and is added to the host only when layout params
        // are given.
        if (playerView != null && playerView.getParent() != null) {//目前已经在展示
            videoView.release();
        } else {
            addPlayer(videoView);
            if (lp != null) {
                View view = viewHost.getView();
                ((ViewGroup) view).addView(videoView, lp);
            }
        }
    }

    public void addPlayer(SuperPlayerView videoview) {
        players.add(videoview);
        playerView = videoview;
    }

    public synchronized void pauseAll() {
        for (SuperPlayerView playerInfo : players) {
            if (playerInfo != null) {
                playerInfo.pause();
            }
        }
    }

    /**
     * Removes each tracked player from its parent and empties the list, but playerView keeps its
     * reference.
     */
    public synchronized void releaseAll() {
        for (SuperPlayerView playerInfo : players) {
            if (playerInfo != null) {
                playerInfo.pause();
                playerInfo.release();

                ViewGroup parent = (ViewGroup) playerInfo.getParent();
                if (parent != null) {
                    parent.removeView(playerInfo);
                }
            }
        }
        players.clear();
    }

    public void release() {
        if (playerView != null) {
            hidden = false;
            scale = -1;
            width = -1;
            x = -1;
            y = -1;
            playerView.pause();
            playerView.release();
            removeFromParent();
            playerView = null;
        }
    }

    public void hideView() {
        if (playerView != null)
            playerView.setVisibility(View.GONE);
    }

    public void showView() {
        if (playerView != null)
            playerView.setVisibility(View.VISIBLE);
    }

    public void reset() {
        hidden = false;
        scale = -1;
        width = -1;
        x = -1;
        y = -1;
    }

    public void onScroll(int top) {
        if (playerView == null) return;
        int[] positions = new int[2];
        // Window coordinates, so a negative y means the player's top has scrolled above the
        // window.
        playerView.getLocationInWindow(positions);
        int y = positions[1];
        if(!BrowserSettings.getInstance().isWebvideoAutoSmall()){
            return;
        }
        if(playerView.isFullScreen()){
            return;
        }
        // Only a playing player goes tiny; in every other case tiny mode is stopped.
        if (y < 0 && playerView.isPlaying()) {
            playerView.startTinyScreenInwindow();
        } else {
            playerView.stopTinyScreen();
        }
    }

    // Pauses now and once more after 5 seconds
    public void pauseWithDelay() {
        if (playerView != null) {
            if (playerView.isTinyScreen()) {
                playerView.stopTinyScreen();
            }
            playerView.pause();
            playerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads playerView when the task runs, so a player released within the 5
                    // seconds is skipped and a replacement player is paused instead.
                    SuperPlayerView current = playerView;
                    if (current != null)
                        current.pause();
                }
            }, 5000);
        }
    }

    public void pauseIfNotTiny() {
        if (playerView != null && !playerView.isTinyScreen() && !playerView.isFullScreen())
            playerView.pause();
    }

    public void resume() {
        if (playerView != null) {
            playerView.resume();
        }
    }

    public void onRemovePlayViewEvent(RemovePlayViewEvent updateInputEvent) {
        if (playerView != null) {
            if (playerView.isTinyScreen()) {
                playerView.stopTinyScreen();
            }
            playerView.pause();
            playerView.release();
            removeFromParent();
            // Clears playerView and adds a null entry, which the loops over players skip;
            // disableVideo's release then does nothing, leaving only the layout reset and hidden
            // flag.
            addPlayer(null);
            disableVideo(updateInputEvent.getNotshow());
        }
    }

    public void removeFromParent() {
        // Exceptions from the cast or removal are printed and not rethrown.
        try {
            if (playerView != null) {
                ViewGroup parent = (ViewGroup) playerView.getParent();
                if (parent != null) {
                    parent.removeView(playerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
