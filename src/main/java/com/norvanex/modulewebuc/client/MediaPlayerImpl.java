/*
 * Player object the UC core drives through string commands. Only setDataSource does real work: it
 * moves playback into the native SuperPlayerView that MediaControllerImpl.asView stored on the
 * page's SysVideoController. It prepares that view and picks either a direct URL or the
 * copy-and-serve path for app-private files. It may then pass the URL to the host's resource
 * sniffer, and finally asks the core's media control to start. Every command returns null, and
 * exceptions are logged rather than rethrown.
 */
package com.norvanex.modulewebuc.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.geek.thread.GeekThreadPools;
import com.uc.webview.export.media.MediaPlayer;
import com.uc.webview.export.media.MediaPlayerListener;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.WebVideoController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import java.io.File;
import java.util.Map;

class MediaPlayerImpl implements MediaPlayer {
    final MediaPlayerFactoryImpl owner;

    MediaPlayerImpl(MediaPlayerFactoryImpl owner) {
        this.owner = owner;
    }

    @Override
    public void setListener(MediaPlayerListener mediaPlayerListener) {
        Log.e("ee", "e");
    }

    @Override
    public Object execute(String s, int i, int i1, Object o) {
        try {
            if (TextUtils.equals(s, "setDataSource")) {
                // The payload is an Object array whose index 1 holds the Uri and index 2 the
                // header Map; any other shape throws and is logged by the outer catch.
                Object[] array = (Object[]) o;
                Uri uri = (Uri) array[1];
                String url = uri.toString();
                Map head = (Map) array[2];
                Log.e("video", "addDefaultControlComponent");
                // Null when asView has not run yet; no view is then prepared, but the sniffer and
                // start steps below still run.
                SuperPlayerView videoview = owner.owner.getVideoview().getVideoview();
                if (videoview != null) {
                    if (videoview.isPlaying()) {
                        videoview.release();
                    }
                    WebVideoController controller = new WebVideoController(owner.owner.context);
                    controller.addDefaultControlComponent(owner.owner.getTitle(), false,url,owner.owner.getUrl());
                    videoview.setVideoController(controller);


                    File file = new File(url.replace("file://", ""));
                    if (file.exists()) {
                        file.renameTo(new File(url.replace("file://", "") + ".m3u8"));
                        url = url + ".m3u8";
                    }

                    try {
                        // Paths under /data/user/0/ are app-private storage; those are copied on a
                        // GeekThreadPools thread and served locally, while every other URL goes
                        // straight to the view.
                        if (!url.startsWith("file:///data/user/0/")) {
                            videoview.setUrlWith(url, head);
                        } else {// 复制到其他目录后通过本地服务播放
                            String finalS = url;
                            GeekThreadPools.executeWithGeekThreadPool(new CopyAndPostTask(this, finalS, videoview, head));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // If any of the three sniffing settings is on, the URL and headers go to the host
                // activity as a BROWSERSURE resource; context must implement BrowserHost.
                if (BrowserSettings.getInstance().isSniffVideo() || BrowserSettings.getInstance().isInsteadWebPlayer() || BrowserSettings.getInstance().isXiutanVideo())
                    ((BrowserHost) this.owner.owner.context).openResource(url, false, head, ResourceKind.BROWSERSURE, null);
                // Needs mediaControl from MediaControllerImpl.setMediaPlayerControl; if it is
                // still null this throws and the catch below logs it.
                owner.owner.mediaControl.execute("start", 0, 0, null);
            } else if (TextUtils.equals(s, "release")) {
                Log.e("video", "release");
            } else if (TextUtils.equals(s, "setSurface")) {

            }
        } catch (Exception ex) {
            Log.e("video", "execute " + s + " failed", ex);

        }

        return null;
    }
}
