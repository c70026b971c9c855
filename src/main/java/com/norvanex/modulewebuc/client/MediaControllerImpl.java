/*
 * Controller object that MediaPlayerFactoryImpl hands to the UC core. asView builds a fresh
 * SuperPlayerView, stores it on the page's SysVideoController so MediaPlayerImpl can find it when
 * a data source arrives, and returns it to the core. setMediaPlayerControl keeps the core's
 * control object on UcWebView for MediaPlayerImpl to send start through.
 */
package com.norvanex.modulewebuc.client;

import android.util.Log;
import android.view.View;

import com.uc.webview.export.media.MediaController;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

class MediaControllerImpl implements MediaController {
    final MediaPlayerFactoryImpl owner;

    MediaControllerImpl(MediaPlayerFactoryImpl owner) {
        this.owner = owner;
    }

    /**
     * Each call passes a new view to setVideoview on the page's video helper.
     */
    @Override
    public View asView() {
        Log.e("video", "asView");
        owner.owner.getVideoview().getVideoview();
        SuperPlayerView videoview = new SuperPlayerView(owner.owner.context);
        owner.owner.getVideoview().setVideoview(videoview);
        return videoview;
    }

    @Override
    public void onMessage(String s, long l, long l1, Object o) {
        Log.e("ee", "e");
    }

    /**
     * Until this runs, mediaControl stays null and the start call in MediaPlayerImpl throws inside
     * its catch.
     */
    @Override
    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        owner.owner.mediaControl = mediaPlayerControl;
        Log.e("ee", "e");
    }

}
