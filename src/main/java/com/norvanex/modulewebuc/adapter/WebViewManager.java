/*
 * Keeps one live UcWebView ready for the next page load, and swaps in a new one after each load.
 * init builds and wires the first instance. It also stores the Chrome, page and download clients
 * and the JS object, so later instances get the same bridges. loadUrl attaches the current
 * instance to the container, picks its User-Agent and loads, then clears ready so that a
 * preloadWebView posted 50 ms later builds or takes the next instance. The ready flag and the lock
 * are shared by loadUrl, restoreState, preloadWebView and destroyWebView, and init must run first
 * because the others use the container and current instance it sets.
 */
package com.norvanex.modulewebuc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.mobile.nebula.webview.APWebView;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefsHelper;
import com.uc.webview.export.CookieManager;
import com.uc.webview.export.WebView;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebbase.DownloadCallback;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.YjWebViewClient;
import com.norvanex.modulewebuc.client.ChromeClientBridge;
import com.norvanex.modulewebuc.client.DownloadBridge;
import com.norvanex.modulewebuc.client.UcWebView;
import com.norvanex.modulewebuc.client.WebViewClientBridge;

import custom.WebJsBridge;
import custom.YjWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WebViewManager {

    /**
     * Static, so the pool is shared by every manager in the process; preloadWebView takes from it
     * only when it holds more than one entry.
     */
    private static List<UcWebView> webViewPool = new ArrayList<>(); // 用于存储可复用的WebView实例
    private static int maxPoolSize = 5; // WebView池的最大数量

    /**
     * Built once on the first applyUserAgent call and then reused. Entries 0 to 2 are fixed
     * strings and entries 3 to 5 are the ua1, ua2 and ua3 settings read at that moment, so later
     * edits to those settings do not reach this manager.
     */
    private  String[] userAgents;


    private YjWebView container;  // 保存WebView的容器
    private BaseChromeClient chromeClient;
    private YjWebViewClient webClient;
    private DownloadCallback downloadListener;
    private Object jsInterface;
    // 锁对象
    Lock lock = new ReentrantLock();


    /**
     * Incremented only when preloadWebView takes an instance from the pool.
     */
    private int createdCount = 0;


    // 当前正在使用的WebView实例
    private volatile UcWebView currentWebView = null;
    /**
     * True while currentWebView has not yet been used by loadUrl. preloadWebView returns at once
     * while it is true, so only one new instance is made per load however many preload calls are
     * posted.
     */
    private boolean ready = false;

    protected AlphaAnimation fadeAnimation = null;

    Context context;

    public WebViewManager(Context context) {
        this.context = context;
    }

    /**
     * Must be called before loadUrl or restoreState. The first instance is registered in the
     * container's mChildViewsUc map keyed by its view, wired to the bridges, given the JS object
     * under the name JSInterface and made current, but it is not added to the container until
     * loadUrl runs. Setting ready to true means no preload happens before the first load.
     */
    public void init(YjWebView container, BaseChromeClient chromeClient, YjWebViewClient webClient, DownloadCallback downloadListener, WebJsBridge jsInterface) {
        // 创建初始的WebView实例
        UcWebView ucWebView = new UcWebView(container, context, null);
        container.mChildViewsUc.put(ucWebView.getUcWebView(), ucWebView);
        APWebView initialWebView = ucWebView.getApWebView();
        this.chromeClient = chromeClient;
        this.webClient = webClient;
        this.downloadListener = downloadListener;
        this.container = container;
        initialWebView.setDownloadListener(new DownloadBridge(container, downloadListener));
        initialWebView.setWebChromeClient(new ChromeClientBridge(container, ucWebView, this.chromeClient));
        ucWebView.getUcWebView().setWebViewClient(new WebViewClientBridge(container, ucWebView, this.webClient));
        this.jsInterface = jsInterface;
        initialWebView.addJavascriptInterface(jsInterface, "JSInterface");

        currentWebView = ucWebView;
        applyCookieSettings(currentWebView);
        ready = true;

    }

    /**
     * 根据设置和网址的host为WebView选择并应用User-Agent
     */
    private void applyUserAgent(UcWebView webView, String finalUrl) {
        // The first entry keeps the part of the engine's default User-Agent before "Chrome", or a
        // fixed fallback when the split gives nothing, and appends the app suffix.
        if (userAgents == null) {
            String[] uas = StringSplitUtils.split(webView.getApWebView().getSettings().getUserAgentString(), "Chrome");
            // 添加不同的User-Agent字符串
            userAgents = new String[]{
                    (uas.length > 0 ? uas[0] : "Mozilla/5.0 (Linux; U; Android 10; zh-CN; 16s Build/QKQ1.191222.002) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 ") + AppConstants.USER_AGENT_SUFFIX + " powser by Chrome Mobile Safari/537.36",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 RainSeeExplorer/9.4.2.17629",
                    "Mozilla/5.0 (iPhone 84; CPU iPhone OS 10_3_3 like Mac OS X) AppleWebKit/603.3.8 (KHTML, like Gecko) Version/10.0 MQQBrowser/7.8.0 Mobile/14G60 Safari/8536.25 MttCustomUA/2 QBWebViewType/1 WKType/1",
                    SettingsStore.getValue("ua1", ""),
                    SettingsStore.getValue("ua2", ""),
                    SettingsStore.getValue("ua3", ""),
            };
        }


        // 初始化SharedPrefsHelper
        SharedPrefsHelper.init(context);
        try {
            // An empty URL leaves the User-Agent unchanged; restoreState calls with "" so that
            // only the table is built.
            if (TextUtils.isEmpty(finalUrl))
                return;
            // ua_s holds a one-character index into userAgents; any other length, such as "" or
            // "10", falls to the else branch and uses entry 0.
            String readua = SettingsStore.getValue("ua_s", "0").trim();
            if (readua.length() == "0".length()) {
                // A non-digit character makes parseInt throw, and a digit from 6 to 9 throws at
                // userAgents[su] unless a per-host value is found first. Both cases are caught
                // below and leave the User-Agent as it was.
                int su = Integer.parseInt(readua);
                // Index 1 skips the per-host override; for other indexes the key is "ua" plus the
                // MD5 of the host. For example, ua_s "3" with no saved value for the host applies
                // userAgents[3], the ua1 setting. A saved value wins instead, and the host is
                // recorded against this view's web key in BrowserSettings.
                if (su != 1) {
                    String host = UrlUtils.getHost(finalUrl);
                    String ua = SharedPrefsHelper.getString("ua" + Md5Utils.md5(host), "");
                    if (!TextUtils.isEmpty(ua)) {
                        BrowserSettings.getInstance().putHostWebKey(host, webView.getWebkey());
                        // The setter is called only when the string differs from the current one.
                        if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), ua)) {
                            webView.getMySetting().setUserAgentString(ua);
                        }
                        return;
                    }
                }
                if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), userAgents[su])) {
                    webView.getMySetting().setUserAgentString(userAgents[su]);
                }
            } else {
                if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), userAgents[0])) {
                    webView.getMySetting().setUserAgentString(userAgents[0]);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUrl(String url, Map<String, String> map) {
        lock.lock();
        if (!TextUtils.isEmpty(url)) {
            // Detaching first lets the view be added to the container even if it still has a
            // parent. The instance loaded before stays in the container, since only the current
            // one is moved.
            View ucContainer = currentWebView.getUcWebView();
            if (ucContainer.getParent() != null)
                ((ViewGroup) ucContainer.getParent()).removeView(ucContainer);


            applyUserAgent(currentWebView, url);

            // -1, -1 makes the view fill the container in both directions.
            container.addView(ucContainer, new RelativeLayout.LayoutParams(-1, -1));

            // A URL containing "#back" prefixes the web key with "#back", and the prefix is added
            // again on each such load.
            if(url.contains("#back")) currentWebView.setWebKey("#back" + currentWebView.getWebkey());

            // Extra headers are passed only when the map has entries; a null or empty map uses the
            // plain load.
            if (map != null && map.size() > 0)
                currentWebView.loadUrl(url, map);
            else
                currentWebView.loadUrl(url);
            // Clearing ready lets the posted preloadWebView build the next instance; until it
            // runs, currentWebView is still the view just loaded.
            ready = false;

            ucContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadWebView(); // 创建新的WebView实例
                }
            }, 50);

        }
        lock.unlock();

    }

    /**
     * Builds a fresh instance, adds it straight to the container at full size and restores the
     * saved history into it. It is not made current, so the next loadUrl still uses
     * currentWebView. A null bundle does nothing.
     */
    public void restoreState(Bundle savedInstanceState) {
        lock.lock();
        if (savedInstanceState != null) {
            UcWebView ucWebView = new UcWebView(container, context, null);
            container.mChildViewsUc.put(ucWebView.getUcWebView(), ucWebView);
            View ucContainer = ucWebView.getUcWebView();
            APWebView initialWebView = ucWebView.getApWebView();
            container.addView(ucContainer, new LinearLayout.LayoutParams(-1, -1));
            initialWebView.setDownloadListener(new DownloadBridge(container, downloadListener));
            initialWebView.setWebChromeClient(new ChromeClientBridge(container, ucWebView, this.chromeClient));
            ucWebView.getUcWebView().setWebViewClient(new WebViewClientBridge(container, ucWebView, this.webClient));
            ucContainer.setBackgroundColor(Color.TRANSPARENT);
            applyUserAgent(ucWebView, "");
            applyCookieSettings(ucWebView);
            initialWebView.addJavascriptInterface(jsInterface, "JSInterface");
            initialWebView.restoreState(savedInstanceState);
            // Called after restoreState so the User-Agent is chosen for the restored page's URL.
            applyUserAgent(ucWebView, ucWebView.getUcWebView().getUrl());
        }
        lock.unlock();
    }


    /**
     * Ignore mode 2 turns off DOM storage, database, app cache, and first- and third-party cookies
     * for this view, and wipes every stored cookie; any other mode turns them back on.
     * CookieManager is a single shared instance, so the accept flag and the wipe reach all views,
     * not only web.
     */
    public void applyCookieSettings(UcWebView web) {


        boolean isIgnore = BaseApplication.getInstance().getIgnoreMode() == 2;
        boolean isUserKeep = !isIgnore;
        MySettings mySettings = web.getMySetting();
        if (mySettings != null) {
            mySettings.setDomStorageEnabled(isUserKeep);
            mySettings.setDatabaseEnabled(isUserKeep);
            mySettings.setAppCacheEnabled(isUserKeep);
        }

        CookieManager.getInstance().setAcceptCookie(isUserKeep);

        WebView uc = web.getUcWebView();
        CookieManager.getInstance().setAcceptThirdPartyCookies(uc, isUserKeep);

        if (!isUserKeep) {

            CookieManager.getInstance().removeAllCookies(null);
            // flush writes the emptied cookie store out right away.
            CookieManager.getInstance().flush();
        }
    }

    /**
     * The ready check returns early while the current instance is unused, so extra posts from
     * loadUrl and destroyWebView build nothing. Both branches rewire the instance to this
     * manager's clients, set cache mode -1, re-add the JS object, apply cookie settings and make
     * the instance current.
     */
    private synchronized void preloadWebView() {
        lock.lock();
        if (ready) {
            lock.unlock();
            return;
        }
        ready = true;

        // 从池中获取WebView实例或创建新的实例
        if (webViewPool.size() > 1) {
            UcWebView newWebView = webViewPool.get(0);
            webViewPool.remove(0);

            newWebView.setStatus_indongjiewithmusic(false);
            newWebView.getMySetting().setCacheMode(-1);
            newWebView.addJavascriptInterface(jsInterface, "JSInterface");
            APWebView ap = newWebView.getApWebView();
            ap.setDownloadListener(new DownloadBridge(container, downloadListener));
            ap.setWebChromeClient(new ChromeClientBridge(container, newWebView, chromeClient));
            newWebView.getUcWebView().setWebViewClient(new WebViewClientBridge(container, newWebView, webClient));
            this.currentWebView = newWebView;
            applyCookieSettings(currentWebView);
            createdCount++;
        } else {
            UcWebView newWebView = new UcWebView(container, context, null);
            container.mChildViewsUc.put(newWebView.getUcWebView(), newWebView);
            APWebView ap = newWebView.getApWebView();
            ap.setDownloadListener(new DownloadBridge(container, downloadListener));
            ap.setWebChromeClient(new ChromeClientBridge(container, newWebView, chromeClient));
            newWebView.getUcWebView().setWebViewClient(new WebViewClientBridge(container, newWebView, webClient));
            newWebView.setStatus_indongjiewithmusic(false);
            newWebView.getMySetting().setCacheMode(-1);
            newWebView.addJavascriptInterface(jsInterface, "JSInterface");

            currentWebView = newWebView;
            applyCookieSettings(currentWebView);
        }


        // 将新的WebView从原父容器中移除
        View ucContainer = currentWebView.getUcWebView();
        // Leaves the new view detached so loadUrl can add it to the container.
        if (ucContainer.getParent() != null)
            ((ViewGroup) ucContainer.getParent()).removeView(ucContainer);
        lock.unlock();

    }


    /***
     *
     *  移除并销毁WebView，随后预加载新的实例
      */
    public void destroyWebView(ViewGroup ll, UcWebView icon) {
        lock.lock();
        TextUtils.isEmpty(icon.getWebkey());
        // The view is detached from ll first, then its Chrome, page and download callbacks are
        // dropped and JavaScript is turned off before destroyCore.
        ll.removeView(icon.getUcWebView());

        APWebView ap = icon.getApWebView();
        ap.setWebChromeClient(null);
        ap.setWebViewClient(null);
        ap.setDownloadListener(null);
        icon.getMySetting().setJavaScriptEnabled(false);

        View vx = icon.getUcWebView();
        ((ViewGroup)vx).removeAllViews();
        icon.destroyCore();

        // The posted preload makes a new instance only if ready is false, that is, if a load
        // happened since the last preload; otherwise it returns at once.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadWebView(); // 创建新的WebView实例
            }
        }, 50);
        lock.unlock();
    }




}
