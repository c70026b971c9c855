/*
 * Coordinates the browser's tabs. It forwards tab-count changes from the TabsManager that the view
 * supplies, and it turns typed text, incoming intents and action tags into loads on the current
 * tab. openUrl and switchTab route their loads through UrlLoadTask objects posted on a lazily made
 * Handler. Tab creation finishes in FindListener callbacks that call switchTab, the only place in
 * this class that assigns the currentTab field, which UrlLoadTask and RetryClickListener read when
 * their posted work runs. A separate path keeps the screen on with a wake lock and a floating
 * bubble whose click turns that mode off.
 */
package com.example.modulewebExposed.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.contract.BrowserView;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.utils.WebViewController;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.floats.FloatLayer;

public class TabController {
    /**
     * The host screen; other methods cast it to WebViewController and Activity, so the object
     * passed in must be both.
     */
    final BrowserView view;
    /**
     * Holds the tab list and the current index; this class reads positions and the current tab
     * from it and keeps no list of its own.
     */
    private final  TabsManager tabList;
    /**
     * Within this class only switchTab sets this. It is null before the first tab's creation
     * callback runs and after switchTab(null).
     */
    public WebContainer currentTab;
    /**
     * Created only when always-light mode is turned on and set back to null when it is turned off,
     * so setKeepAwake does nothing outside that mode.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Last point given to setSelectionPoint; selectTextAtPoint uses (0, 0) if none was set.
     */
    private Point selectionPoint;
    /**
     * Bubble shown while always-light mode is on; it is built once and then shown or dismissed on
     * later toggles.
     */
    private FloatLayer floatLayer;

    public Point getSelectionPoint() {
        return selectionPoint;
    }

    /**
     * Created on first use with the no-argument Handler constructor, so posted tasks run on the
     * looper of the thread that first calls this; every UrlLoadTask post goes through it.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public Handler handler;

    /**
     * Takes the TabsManager from the view and mirrors every tab-count change into the view's
     * counter until clearTabs removes the listener.
     */
    public TabController(final BrowserView view) {
        tabList = ((WebViewController) view).getWebSettings();
        this.view = view;
        tabList.setListener(new TabsManager.TabsListener() {
            @Override
            public void onTabsChanged(int newNumber) {
                view.updateCount(newNumber);
            }
        });
    }

    /**
     * Returns null when the text is empty or is passed to view.openShare or
     * ActivityLauncher.openDuoLa instead of being loaded. Otherwise it returns the URL that was
     * handled or scheduled, which after encoding or formatting may differ from the input. The load
     * itself happens 500 ms later in a UrlLoadTask.
     */
    public String openUrl(String url, final boolean addweb) {

        if (TextUtils.isEmpty(url))
            return null;
        url = url.trim();
        String result_url = "";
        result_url = url;
        // This is a substring test, so the share marker diverts the text wherever it appears, not
        // only as a prefix.
        if (result_url.contains("yjshare:")) {
            view.openShare(result_url);
            return null;
        }

        if (TextUtils.equals(result_url, "browseropen://duolaxiaoquan")) {
            ActivityLauncher.openDuoLa(currentTab.getContext());
            return null;
        }
        if (result_url.contains("yjdl://")) {
            // The whole string is in SharedPrefs under "duolaInfo" before openDuoLa runs.
            SharedPrefs.putString("duolaInfo", result_url);
            ActivityLauncher.openDuoLa(currentTab.getContext());
            return null;
        }
        // Makes sure a tab will receive the load. With no tab, a shown tab is requested, and it
        // becomes currentTab only in createTab's callback. Otherwise the current tab's deferred
        // load is cleared, because switchTab would otherwise post it as a load.
        if (currentTab == null) {
            createTab("", true, -1);
        } else {
            currentTab.setDalyLoad("", "");
        }
        // The bundled homepage never goes through UrlLoadTask. The home view is added 500 ms
        // later, so a tab requested just above has had that long to become currentTab.
        if (result_url.equals("file:///android_asset/pages/homepage.html")) {
            view.showHome();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentTab.addHomeView();
                    view.updateTitle(currentTab.getContext().getResources().getString(R.string.homepage), "file:///android_asset/pages/homepage.html");
                }

            }, 500);
            return "file:///android_asset/pages/homepage.html";
        } else {


            if (UrlUtils.isSearchKeyword(result_url)) {
                result_url = result_url.replaceAll(" ", "");
                try {
                    if (result_url.startsWith("yjsearch://go?q=")) {
                        result_url = "yjsearch://go?q=" + URLEncoder.encode(result_url.replace("yjsearch://go?q=", ""), "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //不是关键字检索,看能不能直接解析

                if (result_url.contains("://")) {
                    // Text with a scheme is first offered to the view; if the view handles it,
                    // that URL is returned at once and nothing is scheduled.
                    boolean handledByView = view.shouldOverrideUrl(result_url);
                    if (handledByView) {
                        return result_url;
                    }
                    // Both branches format the text the same way; only text containing "://" gets
                    // the override check first.
                    result_url = com.norvanex.modulesearch.utils.UrlUtils.formatUrl(result_url);
                } else {
                    result_url = com.norvanex.modulesearch.utils.UrlUtils.formatUrl(result_url);
                }

            }
        }
        final String finalResult_url = result_url;
        // beforeLoad runs now while the load waits 500 ms. The task reads currentTab only when it
        // runs, so a tab created in between receives the URL.
        view.beforeLoad();
        getHandler().postDelayed(new UrlLoadTask(this, finalResult_url, addweb), 500);

        return result_url;
    }

    /**
     * Unlike createTab, the new tab is always switched to. The switch goes through switchToTab, so
     * the selection highlight updates when more than one tab exists.
     */
    public void newTab(String url) {
        final TabController mTabController = this;
        tabList.newTab((Activity) view, url, -1, new WebContainer.FindListener() {
            @Override
            public void onFind(WebContainer mweb) {
                view.onTabsChanged();
                view.updateCount(tabList.size());
                mTabController.switchToTab(tabList.last());
            }
        });
    }

    /**
     * show the tab
     */
    public void showTab(WebContainer tab) {
        // Only moves the view's selection to the tab; it does not make the tab current or pause
        // the old one.
        view.updateSelection(tabList.indexOf(tab));
    }

    /**
     * switch tab
     */
    private void switchTab(WebContainer newTab, boolean updateui) {

        // A null target empties the screen: the current tab's timers are paused and the tab is
        // destroyed, and currentTab becomes null below.
        if (newTab == null) {
            // there is no current tab, switch to empty
            view.hideContent();
            if (currentTab != null) {
                currentTab.pauseTimers();
                currentTab.destroy();
            }
        } else {
            // there is a tab to switch to

            // update the old tab
            if (currentTab != null) {
                // The old tab is put in the background and paused before the new one is marked as
                // foreground.
                currentTab.setForegroundTab(false);
                currentTab.onPause();
            }

            // set the new tab
            newTab.setForegroundTab(true);

            // update the new tab
            view.showUrl(newTab.getUrl(), true);
            view.showTabView(newTab);
            // A tab not found in the list gives index -1: it is still shown and passed to
            // selectTab, but the view's selection is left unchanged.
            final int index = tabList.indexOf(newTab);
            tabList.selectTab(index);
            if (index >= 0 && updateui) {
                view.updateSelection(tabList.indexOf(newTab));
            }

        }
        // Assigned only after the view is updated, so during the calls above currentTab still
        // refers to the old tab.
        currentTab = newTab;
        // a restored tab loads its saved page the first time it is shown
        if (newTab != null && !TextUtils.isEmpty(newTab.getDalyLoad())) {
            String pending = newTab.getDalyLoad();
            // The value is cleared before posting, so a later switch to the same tab does not load
            // the saved page again. The load is posted without delay and with addWeb false.
            newTab.setDalyLoad("", "");
            getHandler().post(new UrlLoadTask(this, pending, false));
        }
    }

    public int getCurrentIndex() {
        return tabList.getCurrentIndex();
    }

    /**
     * close all tabs
     */
    public void closeAllTabs() {
        // Keeps only the current tab. The first loop closes from the end down to the current
        // index; for example, with five tabs and current index 2, tabs 4 and 3 go. Then index 0 is
        // closed until getCurrentIndex returns 0, so that loop ends only if closing an earlier tab
        // lowers the current index.
        while (tabList.last() != tabList.getCurrentIndex()) {
            closeTab(tabList.last());
        }
        while (tabList.getCurrentIndex() != 0) {
            closeTab(0);
        }
    }


    /**
     * closes the tab at the given position and updates the view
     */
    public void closeTab(int position) {

        WebContainer tabToDelete = tabList.getTab(position);
        // Returns at once when no tab is found at the position.
        if (tabToDelete == null) {
            return;
        }
        // Read before the tab is removed from the list below.
        final boolean isShown = tabToDelete.isShown();
        // This local hides the currentTab field; it holds the tab that was current before the
        // deletion and is compared with afterTab below.
        WebContainer currentTab = tabList.getCurrentTab();
        // The last remaining tab is destroyed and the view cleared, but the tab stays in tabList
        // and the count is not updated.
        if (tabList.size() == 1 && currentTab != null) {
            final WebContainer lastTab = tabList.getCurrentTab();
            lastTab.destroy();
            view.clearView();
            return;
        }
        if (isShown) {
            // it is shown so we also need to choose a tab to show if size > 1
            view.hideContent();
        }

        // delete the tab
        boolean currentDeleted = tabList.closeTab(position);

        // When the deleted tab was the current one, whichever index tabList now reports as current
        // is shown through switchToTab.
        if (currentDeleted) {
            switchToTab(tabList.getCurrentIndex());
        }
        WebContainer afterTab = tabList.getCurrentTab();
        // The tab view is removed by its original position, after any switch.
        view.removeTabView(position);
        // With no tab left the view shows its empty state, and the count is left as it was.
        if (afterTab == null) {
            view.showEmpty();
            return;
        }

        if (afterTab != currentTab) {
            // the current tab changed
            view.updateSelection(tabList.getCurrentIndex());
        }
        view.updateCount(tabList.size());
    }


    public void handleExtraIntent(Context mContext, Intent intent) {
        // Posted sticky, so a subscriber that registers after this call still receives the latest
        // such event from EventBus.
        if (!TextUtils.isEmpty(intent.getStringExtra("programstring"))) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", intent.getStringExtra("programstring")));
        }

    }


    /**
     * Branches on the setting's value from before the toggle; the setting is flipped only at the
     * end. So the bubble's click, which calls this again while the mode is on, takes the off
     * branch.
     */
    public void toggleAlwaysLight(Context mHomeActivity) {
        if (BrowserSettings.getInstance().isAlwaysLight()) {
            if (wakeLock != null) {
                // Releasing and dropping the lock makes setKeepAwake a no-op until the mode is
                // turned on again.
                wakeLock.release();
                wakeLock = null;
            }
            if (floatLayer != null) {
                floatLayer.dismiss();
            }
        } else {
            PowerManager pm = (PowerManager) mHomeActivity.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
            // Not reference counted, so one release frees the lock however many times acquire was
            // called, including through setKeepAwake.
            wakeLock.setReferenceCounted(false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            if (floatLayer != null) {
                // A bubble built on an earlier toggle is reused; errors from showing it are only
                // logged.
                try {
                    if (!floatLayer.isShown()) {
                        floatLayer.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CardView cv = new CardView(mHomeActivity);
                ImageView mBubbleView = new ImageView(mHomeActivity);
                // Bubble geometry: a 60 dp square card with a radius of half its side is a circle,
                // and the icon is inset 8 dp on each side.
                int padding = DisplayUtils.dpToPx(8.0f);
                int wh = DisplayUtils.dpToPx(60.0f);
                mBubbleView.setPadding(padding, padding, padding, padding);
                mBubbleView.setImageResource(R.drawable.left_alwaylight_white);
                mBubbleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mBubbleView.setBackgroundResource(R.color.myyellow);
                cv.addView(mBubbleView);
                cv.setCardBackgroundColor(Color.TRANSPARENT);
                cv.setRadius(wh / 2);
                cv.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
                // 创建悬浮层
                this.floatLayer = new FloatLayer(mHomeActivity)
                        .floatView(cv)
                        .snapEdge(15)
                        .outside(true)
                        .defPercentX(1f)
                        .defPercentY(0.2f)
                        .defAlpha(0f)
                        .defScale(0f)
                        .normalAlpha(0.9f)
                        .normalScale(1.0f)
                        .lowProfileDelay(1500L) // 1.5秒后自动缩小悬浮窗
                        .lowProfileAlpha(0.6f) // 自动缩小悬浮窗透明度
                        .lowProfileScale(0.9f) // 自动缩小二级悬浮动画缩放
                        .lowProfileIndent(0.7f) // 自动缩小一级悬浮动画缩放
                        .paddingLeft(45)
                        .paddingTop(45)
                        .paddingRight(45)
                        .paddingBottom(45)
                        .marginLeft(0)
                        .marginTop(0)
                        .marginRight(0)
                        .marginBottom(0)
                        .onFloatClick(new Layer.OnClickListener() {

                            // Clicking the bubble turns the mode off through the same toggle, then
                            // posts a sticky toast event with the shut-off message.
                            @Override
                            public void onClick(@NonNull Layer layer, @NonNull View target) {
                                toggleAlwaysLight(mHomeActivity);
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ShowToastMessageEvent(mHomeActivity.getString(R.string.alwaylight_shut)));
                            }
                        });

                floatLayer.show();
            }
        }
        // Flipped only after either branch has finished, and the ALWAYLIGHT event is posted after
        // the new value is set.
        BrowserSettings.getInstance().setAlwaysLight(!BrowserSettings.getInstance().isAlwaysLight(), true);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ALWAYLIGHT));

    }

    /**
     * The context must be a BrowserHost. Three custom actions open search, showVoiceSearch or the
     * QR event. ACTION_SEND opens shared text or a URI. Any other intent is checked for the
     * homepage, selected text, a query or a data URI. handleExtraIntent runs afterwards except on
     * the extra_text path.
     */
    public void handleIntent(Intent intent, Context mct) {
        BrowserHost mHomeActivity = (BrowserHost) mct;
        if(TextUtils.equals(intent.getAction(),"screen_search")){
            mHomeActivity.showSearch();
        }else if(TextUtils.equals(intent.getAction(),"screen_yuyin")){
            mHomeActivity.showVoiceSearch();
        }else if(TextUtils.equals(intent.getAction(),"screen_qrcode")){
            // Posted as a plain event, not sticky like the event in handleExtraIntent, so only
            // subscribers registered now receive it.
            org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
        }else if(TextUtils.equals(intent.getAction(),Intent.ACTION_SEND)){
            String tourl="";
            // ClipData is read only on API 16 and above; on older versions a shared item is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                    Uri fileUri = intent.getClipData().getItemAt(0).getUri();
                    CharSequence csequence = intent.getClipData().getItemAt(0).getText();
                    if (csequence != null) {
                        tourl = csequence.toString();
                    }
                    try {
                        if(tourl.contains("http")){
                            tourl = tourl.substring(tourl.indexOf("http")).replace("\"","");
                            openExternalUrl(tourl);
                        } else{
                            openExternalUrl(fileUri.toString());
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }else {
            // Only an exact match of the bundled homepage address shows home, and the address is
            // not loaded as a URL.
            if(!TextUtils.isEmpty(intent.getDataString())&&intent.getDataString().equals("file:///android_asset/pages/homepage.html")){
                view.showHome();
            }else {
                try {
                    // Text from the system's process-text action takes priority over a "query"
                    // extra.
                    CharSequence edit = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                    String stringEdit = edit != null ? edit.toString() : intent.getStringExtra("query");
                    if (!TextUtils.isEmpty(stringEdit)) {
                        openExternalUrl(stringEdit);
                    } else {
                        Uri data = intent.getData();
                        if (data != null) {
                            // A non-empty extra_text parameter is decoded as UTF-8 and opened
                            // instead of the URI itself.
                            String extra_text = data.getQueryParameter("extra_text");
                            if (!TextUtils.isEmpty(extra_text)) {
                                try {
                                    extra_text = URLDecoder.decode(extra_text, "utf-8");
                                    openExternalUrl(extra_text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Returning here also skips handleExtraIntent at the end of the
                                // method.
                                return;
                            }
                            try {
                                // Otherwise the whole data URI is opened as a URL.
                                String extra_file = data.toString();
                                openExternalUrl(extra_file);
                            } catch (Exception e) {
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        handleExtraIntent(mct, intent);
    }

    /**
     * Drops any URL whose scheme is javascript, compared without regard to case after trimming, so
     * " JavaScript:x()" is ignored. Everything else, null included, goes to openUrl without
     * addWeb, and openUrl returns at once for null or empty text.
     */
    private void openExternalUrl(String url) {
        if (url != null) {
            String scheme = Uri.parse(url.trim()).getScheme();
            if (scheme != null && scheme.equalsIgnoreCase("javascript")) {
                return;
            }
        }
        openUrl(url, false);
    }

    public void loadUrl(String url) {
        // Loads into the tab that tabList reports as current, which can differ from the currentTab
        // field; does nothing when there is no tab.
        WebContainer currentTab = tabList.getCurrentTab();
        if (currentTab == null) {
            return;
        }
        currentTab.loadUrl(url);
    }


    public void clearTabs() {
        // Destroys the current tab through switchTab(null), then stops count updates from reaching
        // the view; other tabs in tabList are not destroyed here.
        switchTab(null, false);
        tabList.setListener(null);
    }

    /**
     * Out-of-range positions are ignored; the selection highlight is updated only when more than
     * one tab exists.
     */
    public synchronized void switchToTab(int position) {
        if (position >= 0 && position < tabList.size()) {
            WebContainer tab = tabList.getTab(position);
            switchTab(tab, tabList.size() > 1);
        }
    }

    /**
     * Always returns true because the tab is created asynchronously. Inside the callback the view
     * is told and, when show is set, the last tab in the list becomes current. core is passed to
     * tabList unchanged; this class itself passes -1.
     */
    public synchronized boolean createTab(String incognitoUrl, final boolean show, int core) {

        tabList.newTab((Activity) view, incognitoUrl, core, new WebContainer.FindListener() {
            @Override
            public void onFind(WebContainer mweb) {
                view.onTabCreated();
                if (show) {
                    WebContainer tab = tabList.getTab(tabList.last());
                    switchTab(tab, false);
                }
                view.updateCount(tabList.size());
            }
        });
        return true;
    }


    public void onMessage(String url, boolean isIncognito, final int messageType, Object messageData) {
    }

    /*
     * Requests focus for the current tab
     */
    public void focusCurrentTab() {
        WebContainer currentTab = tabList.getCurrentTab();
        if (currentTab != null) {
            currentTab.requestFocus();
        }
    }

    /*
     * Requests that the minimum possible amount of memory that the tabs use to be freed
     */
    public void freeTabMemory() {
        tabList.freeMemory();
    }

    /**
     * Calls the page's select_text with the point shifted up by the status bar height, then the
     * tab's height and width. For example, point (100, 300) with a 60 px status bar and a
     * 1080x1800 tab gives "javascript:select_text(100,240,1800,1080)".
     */
    public void selectTextAtPoint() {
        if (selectionPoint == null) {
            selectionPoint = new Point();
        }
        currentTab.loadJs("javascript:select_text(" + selectionPoint.x + "," + (selectionPoint.y - view.getStatusBarHeight()) + "," + currentTab.getHeight() + "," + currentTab.getWidth() + ")");
    }

    public void setUserAgent(String ua) {
        tabList.setUserAgent(ua);
    }

    /**
     * mode is the no-trace mode the caller stored under "ignore"; the open tabs follow it.
     */
    public void setNoTraceMode(int mode) {
        setIncognito(mode);
    }

    public void setIncognito(int ret) {

        // Applies the mode to each tab currently in tabList.
        for (WebContainer webviewitem : tabList.getTabs()) {
            webviewitem.incognito(ret);
        }
    }

    /**
     * Acts only while always-light mode holds a wake lock; since the lock is not reference
     * counted, one release undoes any number of acquires.
     */
    public void setKeepAwake(boolean keepAwake) {
        if (wakeLock != null) {
            if (keepAwake) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        }
    }

    /**
     * Copies the current no-image setting to every open tab; the raw list casts only let the tabs
     * be iterated as WebContainer. A null or empty list does nothing.
     */
    public void updateImageLoading() {
        List<YjWebViewImpls> mWebViews = (List) tabList.getTabs();
        if (mWebViews != null && mWebViews.size() > 0) {
            if (BrowserSettings.getInstance().isNoImage()) {
                for (WebContainer tabView : (List<WebContainer>) (List) mWebViews) {
                    tabView.setLoadsImagesAutomatically(false);
                }
            } else {
                for (WebContainer tabView : (List<WebContainer>) (List) mWebViews) {
                    tabView.setLoadsImagesAutomatically(true);
                }
            }

        }
    }

    /**
     * Runs on the handler, so currentTab is read when the post executes. Tags 0 and 1 load tourl
     * with direct-go-open off for one second, restored on the application's handler. Tag 1 first
     * records fromhost with "OUT" and 0 in PowerDao, and an error there skips the load. Tags 2 and
     * 5 load and leave it off, and tag 4 only records the host with 1 on a thread pool.
     */
    public void handleActionTag(String fromhost, int tag, String tourl) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                currentTab.getUrl();
                // Any tag not listed falls through with no effect.
                switch (tag) {
                    case 0:
                        BrowserSettings.getInstance().setDirectGoOpenWithSave(false, false);
                        currentTab.loadUrl(tourl, false);
                        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BrowserSettings.getInstance().setDirectGoOpenWithSave(true, false);
                            }
                        }, 1000);
                        break;
                    case 1:
                        try {
                            PowerDao.saveOrUpdate(fromhost, "", "OUT", 0);
                            currentTab.loadUrl(tourl, false);
                        } catch (Exception e) {
                        }
                        BrowserSettings.getInstance().setDirectGoOpenWithSave(false, false);
                        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BrowserSettings.getInstance().setDirectGoOpenWithSave(true, false);
                            }
                        }, 1000);
                        break;
                    case 2:
                        BrowserSettings.getInstance().setDirectGoOpen(false);
                        currentTab.loadUrl(tourl, false);
                        break;
                    case 4:
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PowerDao.saveOrUpdate(fromhost, "", "OUT", 1);
                                } catch (Exception e) {
                                }

                            }
                        });
                        break;
                    case 5:
                        // Unlike tags 0 and 2, this turns direct-go-open off only after the load
                        // call.
                        currentTab.loadUrl(tourl, false);
                        BrowserSettings.getInstance().setDirectGoOpenWithSave(false, false);
                        break;
                }

            }
        });

    }

    /**
     * Updates the same Point in place, so a Point returned earlier by getSelectionPoint also shows
     * the new values.
     */
    public void setSelectionPoint(int x, int y) {
        if (selectionPoint == null) {
            selectionPoint = new Point();
        }
        selectionPoint.x = x;
        selectionPoint.y = y;
    }

}
