/*
 * Keeps one process-wide pool of YjWebView instances and the shared clients that each pooled view
 * is built with. getInstance creates the pool once. Its constructor builds one chrome client, one
 * page client, one download callback and one JS bridge, and every MyYjWebView made here receives
 * all four. Handed-out views are tracked in activeViews and reuse comes from cachedViews; the
 * obtain and remove methods change these lists under LOCK. removeWebView detaches and destroys a
 * view, and release drops the singleton so the next getInstance rebuilds everything.
 */
package com.example.modulewebExposed.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.R;
import com.example.modulewebExposed.views.MutiYjSearchView;
import com.example.modulewebExposed.views.MyYjWebView;
import com.example.modulewebExposed.views.YjSearchView;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebbase.DownloadCallback;
import com.norvanex.modulewebbase.YjWebViewClient;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.MySettings;

import org.greenrobot.eventbus.EventBus;

import custom.PrivacyHelper;
import custom.WebJsBridge;
import custom.YjWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {

    /**
     * Set by the constructor and cleared by release; every view the pool builds receives it.
     */
    static Context appContext;
    private static final String BASE_URL = "https://www.browser.example/";
    private static List<YjWebView> cachedViews = new ArrayList<>();//空闲的
    private static List<YjWebView> activeViews = new ArrayList<>();//活动的
    private static final byte[] LOCK = new byte[0];
    private static int poolSize = 1;
    private static int maxCachedViews = 30;

    public YjWebViewClient webViewClient;

    public BaseChromeClient chromeClient;

    public DownloadCallback downloadListener;

    public MySettings settings;

    private WebJsBridge jsBridge;


    private static volatile WebViewPool instance = null;


    /**
     * Counts hand-outs, not constructions: it rises by one whether a view is reused from
     * cachedViews or newly built.
     */
    private int createdCount = 0;

    /**
     * Double-checked locking on the volatile instance. The context matters only when no pool
     * exists yet; later calls return the existing pool whatever context they pass.
     */
    public static WebViewPool getInstance(Context context) {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null)
                    instance = new WebViewPool(context);
            }
        }
        return instance;
    }

    public void init() {
    }


    /**
     * Resets both static lists, so a pool rebuilt after release forgets earlier views. The context
     * is cast to Activity here and to BrowserHost when a download starts, so any other context
     * fails with ClassCastException.
     */
    private WebViewPool(Context context) {
        cachedViews = new ArrayList<>();
        activeViews = new ArrayList<>();
        appContext = context;
        if (chromeClient == null)
            chromeClient = new BaseChromeClient((Activity) context);
        if (webViewClient == null)
            webViewClient = new YjWebViewClient(context);
        if (downloadListener == null)
            downloadListener = new DownloadCallback() {
                @Override
                public void onDownloadStart(WebContainer mwebview, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    String host;
                    try {
                        // If the host lookup or status query throws, the error is only printed and
                        // the download goes ahead; only an explicit deny status stops it with a
                        // toast.
                        host = UrlUtils.getHost(url);
                        PowerBean.Status outStatus = PowerDao.getDownloadStatus(host);
                        if (outStatus == PowerBean.Status.deny) {
                            ToastUtils.show(context.getString(R.string.power_tp3));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String cookie = mwebview.getCookie(url);
                    BrowserHost browserHost = (BrowserHost) context;
                    browserHost.startDownload(url, userAgent, contentDisposition, mimetype, contentLength, cookie, "");
                }
            };
        if (jsBridge == null) {
            JsBridge javaBridge = new JsBridge(context);
            jsBridge = new WebJsBridge(javaBridge);
        }
    }


    /**
     * Shows nothing unless PrivacyHelper.enableAppFlag() is true, and the context must be an
     * AppCompatActivity. The OK and other buttons behave alike: they open the main screen when
     * needed and post a TOURL HomeActivityEvent for a fixed page under ApiUrls.clubUrl().
     */
    public static void showUnsupportedDialog(final Context mContext) {
        if (PrivacyHelper.enableAppFlag()) {
            MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.core_error_0),
                            mContext.getString(R.string.core_no_support))
                    .setOkButton(mContext.getString(R.string.core_error_1))
                    .setCancelButton(R.string.cancel)
                    .setOtherButton(mContext.getString(R.string.core_error_2))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            try {
                                // A substring test on the simple class name decides whether the
                                // main screen is already showing. If opening it throws, the error
                                // is printed and the event is still posted.
                                if (!mContext.getClass().getSimpleName().contains("MainActivity")) {
                                    ActivityLauncher.openMain(mContext, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.clubUrl() + "archives/13/"));
                            return false;
                        }
                    })
                    .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            try {
                                if (!mContext.getClass().getSimpleName().contains("MainActivity")) {
                                    ActivityLauncher.openMain(mContext, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.clubUrl() + "archives/13/"));
                            return false;
                        }
                    })
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    });
        }
    }


    /**
     * When any views are cached, tries to reuse one whose core tag matches, otherwise builds a new
     * one; the result is recorded as active and resumed. Exceptions are swallowed, so a failed
     * build returns null, and a view whose resume failed is still returned.
     */
    public YjWebView obtainWebView(int tag) {
        YjWebView webView = null;
        synchronized (LOCK) {
            try {
                if (cachedViews.size() > 0)
                    webView = findOrCreateWebView(tag);
                else {
                    if (cachedViews.size() < maxCachedViews) {
                        webView = new MyYjWebView(appContext, chromeClient, webViewClient, downloadListener, jsBridge, tag);
                        activeViews.add(webView);
                        createdCount++;
                    } else {
                        webView = new MyYjWebView(appContext, chromeClient, webViewClient, downloadListener, jsBridge, tag);
                        activeViews.add(webView);
                        createdCount++;
                    }
                }
                webView.resume();
            } catch (Exception e) {

            }
        }
        return webView;
    }


    /**
     * Takes the first cached view regardless of tag and resumes it. An empty cache yields a new
     * view tagged -1, which this branch does not resume.
     */
    public YjWebView obtainDefaultWebView() {
        synchronized (LOCK) {
            YjWebView webView = null;
            if (cachedViews.size() > 0) {
                webView = cachedViews.get(0);
                cachedViews.remove(0);
                createdCount++;
                activeViews.add(webView);
                webView.resume();
            } else {
                webView = new MyYjWebView(appContext, chromeClient, webViewClient, downloadListener, jsBridge, -1);
                activeViews.add(webView);
                createdCount++;
            }
            return webView;
        }
    }


    /**
     * Holds no lock itself; obtainWebView calls it under LOCK. Example: with cached tags [2, 5],
     * tag 5 removes index 1 and returns that view, leaving [2]; tag 7 leaves the cache as is and
     * returns a new view.
     */
    public YjWebView findOrCreateWebView(int tag) {
        for (int i = 0; i < cachedViews.size(); i++) {
            if (cachedViews.get(i).getCoreTag() == tag) {
                YjWebView found = cachedViews.remove(i);
                createdCount++;
                activeViews.add(found);
                return found;
            }
        }
        YjWebView webView = new MyYjWebView(appContext, chromeClient, webViewClient, downloadListener, jsBridge, tag);
        activeViews.add(webView);
        createdCount++;
        return webView;
    }

    /**
     * Pauses children whose exact class is MutiYjSearchView, then detaches all children. The test
     * uses class equality, not instanceof, so subclasses such as MutiWebYjSearchView are not
     * paused. A failure on one child is printed and the loop continues.
     */
    public void clearChildViews(YjWebView webView) {
        int childCount = webView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            try {
                boolean aClass = webView.getChildAt(i).getClass() == MutiYjSearchView.class;
                if (aClass) {
                    ((YjSearchView) webView.getChildAt(i)).pause();
                } else if (webView.getChildAt(i).getClass() == MyYjWebView.class) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView.removeAllViews();
    }


    /**
     * The view leaves its parent and, under LOCK, the active list before it is stopped and
     * destroyed, so neither still references a destroyed view. This method does not put the view
     * back in cachedViews.
     */
    public void removeWebView(ViewGroup vg, YjWebView webView) {

        vg.removeView(webView);

        synchronized (LOCK) {
            activeViews.remove(webView);
        }

        webView.stopLoading();

        webView.destroy();
    }


    /**
     * Clears only the static singleton and context. The next getInstance builds a fresh pool whose
     * constructor resets both lists.
     */
    public void release() {
        instance = null;
        appContext = null;
    }

    public void setPoolSize(int poolSize) {
        synchronized (LOCK) {
            this.poolSize = poolSize;
        }
    }
}
