/*
 * Collects media URLs seen in a browser tab and, on the UC web core, plays a matching one in a
 * native player shown as a small window inside the page. addVideo builds the deduplicated list
 * that getVideos hands out. handleVideoInput checks the page host against PowerDao and the cached
 * video URL, uses findGoodVideo to pick a listed entry, and posts showVideoPlayer to the host's
 * Handler. showVideoPlayer either creates a SuperPlayerView or reuses the one the web view already
 * holds, then points it at the chosen URL and headers. The main paths catch and print exceptions
 * rather than throwing them.
 */
package custom;

import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulecommon.SearchEngineClient;
import com.norvanex.modulecomom.tools.m3u8.M3u8Helper;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.WebVideoController;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.VideoSniffHandler;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;
import java.util.Map;

public class VideoSniffer implements VideoSniffHandler {
    /**
     * Set through setCachedVideoUrl. While it is null or empty, getCachedVideoUrl reads the stored
     * preference instead.
     */
    public String cachedVideoUrl;
    public BrowserHost tabContext;
    /**
     * Shared by addVideo, findGoodVideo and getVideos. getVideos returns this same list object, so
     * callers see entries added later.
     */
    private ArrayList<UpdateInputEvent> videoList = new ArrayList<>();
    private int lastVideoIndex;
    private int lastPlayIndex;

    @Override
    public void setCachedVideoUrl(String bookVideo) {
        cachedVideoUrl = bookVideo;
    }

    @Override
    public String getCachedVideoUrl() {
        // An empty string is treated like null here, so setting "" also falls back to the
        // "bvideo-cache" preference.
        if (TextUtils.isEmpty(cachedVideoUrl))
            return SharedPrefs.getString("bvideo-cache", "");
        return cachedVideoUrl;
    }

    @Override
    public ArrayList<UpdateInputEvent> getVideos() {
        return videoList;
    }

    /**
     * A media file a page requested: listed once, under the title of the page, and a playlist
     * with its text (what sharing hands on). Returns whether it is new.
     */
    public synchronized boolean addVideo(String url, String pageUrl, Map<String, String> headers) {
        // The duplicate check is exact string equality on the media URL, so the same file with a
        // different query string is listed twice. A null url throws here.
        for (UpdateInputEvent video : videoList) {
            if (url.equals(video.getUrl())) {
                return false;
            }
        }
        // The display name comes from FileUtils.guessFileName using the URL alone, with no content
        // disposition or MIME type.
        UpdateInputEvent video = new UpdateInputEvent(url, pageUrl, FileUtils.guessFileName(url, null, null), headers);
        // The title is set later on the host's Handler, so the entry added below may not have it
        // yet. It gets the current tab's title, or "" when there is no tab.
        tabContext.getHandler().post(() -> {
            WebContainer tab = tabContext.getCurrentWebView();
            video.setTitle(tab == null ? "" : tab.getTitle());
        });
        // Only URLs whose extension FileUtils reports as exactly m3u8 have their text read. The
        // text arrives through the setBody callback.
        if ("m3u8".equals(FileUtils.getExtension(url))) {
            SearchEngineClient.getInstance().readUrlContent(url, video::setBody);
        }
        // ArrayList.add always returns true, so a new URL reports true and a repeated one reports
        // false from the loop above.
        return videoList.add(video);
    }

    public VideoSniffer(BrowserHost context) {
        tabContext = context;
    }


    /**
     * Works on a copy of the list and scans from the newest entry back. If the third and fifth
     * entries both match the page URL and are marked good, the fifth is returned. No match, or any
     * exception, gives null.
     */
    private UpdateInputEvent findGoodVideo(VideoInputEvent videoInputEvent) {
        try {
            ArrayList<UpdateInputEvent> tmpList = new ArrayList<>(videoList);
            if (tmpList.size() > 0) {
                for (int x = tmpList.size() - 1; x >= 0; x--) {
                    if (TextUtils.equals(tmpList.get(x).getOriginUrl(), videoInputEvent.getWeburl()) &&
                            tmpList.get(x).getGood()) {
                        return tmpList.get(x);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public synchronized void handleVideoInput(VideoInputEvent videoInputEvent) {
        try {
            Handler hp_myHandler = tabContext.getHandler();
            WebContainer currentTab = tabContext.getTabManager().getCurrentTab();
            String mCurrenturl = videoInputEvent.getWeburl();
            String singledianHost = UrlUtils.getSingleHost(mCurrenturl);
            // A host whose PowerDao status is deny gets no player. This check uses the single-host
            // form of the URL, while the cache match below uses the full host from getHost.
            if (PowerDao.getPaceStatus(singledianHost) == PowerBean.Status.deny) {
                return;
            }
            String host = UrlUtils.getHost(mCurrenturl);
            // Only the UC core takes this path; on any other core the event is ignored.
            if (tabContext.getCurrentWebView().getCoreTag() == CoreType.UCWEBVIEW.getState()) {
                if (getCachedVideoUrl().contains(host)) {
                    UpdateInputEvent goodVideo = findGoodVideo(videoInputEvent);
                    if (getCachedVideoUrl().contains(host) && goodVideo != null) {
                        // Player work is posted to the host's Handler instead of running inside
                        // this synchronized method. currentTab is captured now, when the event
                        // arrives.
                        hp_myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showVideoPlayer(currentTab, goodVideo);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the host Handler. A missing view, or one that is not a ViewGroup, in the chain
     * below throws an exception that is printed, and no player is shown.
     */
    private synchronized void showVideoPlayer(WebContainer currentTab, UpdateInputEvent updateInputEvent) {
        try {
            if (tabContext.getCurrentWebView().getCoreTag() == CoreType.UCWEBVIEW.getState()) {
                ViewGroup contentView = (ViewGroup) tabContext.getCurrentWebView().getView();

                // Walks a fixed layout inside the web view: its last child, that child's first
                // child, then the last child of that. The last one is the container the player
                // joins.
                ViewGroup viewgroup = (ViewGroup) contentView.getChildAt(contentView.getChildCount() - 1);

                ViewGroup twoWebLayout = (ViewGroup) viewgroup.getChildAt(0);

                ViewGroup viewsGround = (ViewGroup) twoWebLayout.getChildAt(twoWebLayout.getChildCount() - 1);

                VideoView2 ucVideoview = tabContext.getCurrentWebView().getVideoview();

                // With no VideoView2 on the web view, nothing is shown.
                if (ucVideoview != null) {
                    SuperPlayerView systemSuperVideo = ucVideoview.getVideoview();

                    if (systemSuperVideo == null) {
                        // The new player is stored on the web view's VideoView2, so the next call
                        // takes the reuse branch instead of creating another.
                        systemSuperVideo = new SuperPlayerView(contentView.getContext());
                        systemSuperVideo.setFromYouXuanClose(true);
                        tabContext.getCurrentWebView().getVideoview().setVideoview(systemSuperVideo);
                        // A container at least 200 pixels tall is filled. A shorter one, for
                        // example 150, gets a fixed height of 500 pixels.
                        viewsGround.addView(systemSuperVideo, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, viewsGround.getHeight() >= 200 ? ViewGroup.LayoutParams.MATCH_PARENT : 500));
                        currentTab.loadJs(AppConstants.PAUSE_VIDEOS_SCRIPT);
                    } else {
                        systemSuperVideo = currentTab.getVideoview().getVideoview();
                        // Tiny-screen mode is stopped before the player is taken from its old
                        // parent and added to the current container. It is switched on again
                        // further down.
                        if (systemSuperVideo.isTinyScreen()) {
                            systemSuperVideo.stopTinyScreen();
                        }
                        ((ViewGroup) systemSuperVideo.getParent()).removeView(systemSuperVideo);
                        viewsGround.addView(systemSuperVideo, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, viewsGround.getHeight() >= 200 ? ViewGroup.LayoutParams.MATCH_PARENT : 500));
                        currentTab.loadJs(AppConstants.PAUSE_VIDEOS_SCRIPT);
                        // The reused player is released after being moved and before it gets the
                        // new controller, URL and start call below.
                        systemSuperVideo.release();
                    }

                    systemSuperVideo.setScrollNoHide(true);

                    // 开始迷你播放
                    systemSuperVideo.startTinyScreenInwindow();


                    // When the entry holds playlist text, M3u8Helper.buildPlayUrl builds the URL
                    // actually played from the URL and that text. Otherwise the media URL is used
                    // as is. The same value goes to both the controller and the player.
                    String newurl = updateInputEvent.getUrl();
                    if (!TextUtils.isEmpty(updateInputEvent.getM3u8Content()))
                        newurl = M3u8Helper.buildPlayUrl(updateInputEvent.getUrl(), updateInputEvent.getM3u8Content());

                    WebVideoController controller = new WebVideoController(contentView.getContext());
                    controller.addDefaultControlComponent(updateInputEvent.getName(), false, newurl, updateInputEvent.getOriginUrl());
                    systemSuperVideo.setVideoController(controller);

                    // The headers recorded with the request are passed along with the URL.
                    systemSuperVideo.setUrlWith(newurl, updateInputEvent.getHeaders());


                    systemSuperVideo.start();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reset() {
        // Sets both indexes to -1 and leaves the video list and cached URL as they are.
        lastPlayIndex = lastVideoIndex = -1;
    }
}
