/*
 * Web container that stacks page children, including the multi-result search view, inside
 * mYjWebView_this and adds search-specific behaviour to the base YjWebView. addYjSearchView hides
 * and pauses the current child, clears forward history in the background and adds a new
 * MutiWebYjSearchView. goBack either steps back inside that view or fades it out and stores its
 * JSON state at the front of removedViews, which goForWordYjsearch later turns back into a view.
 * Whether the current child is a search view, as decided by checkIsYJsearch, also changes how
 * voice control, incognito and loadUrl behave. Web children go back through the base class, with a
 * delayed extra step for keys held in the application's string set.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.example.modulewebExposed.R;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.ShortcutHelper;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebbase.DownloadCallback;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.YjWebViewClient;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import custom.WebJsBridge;
import custom.YjWebView;

import java.net.URLDecoder;
import java.util.Set;

public class MyYjWebView extends YjWebView implements WebContainer {

    public MyYjWebView(Context mContext, BaseChromeClient mWebChromeBaseClient, YjWebViewClient mWebViewBaseClient, DownloadCallback mDownloadBaseListener, WebJsBridge js, int coretag) {
        super(mContext, mWebChromeBaseClient, mWebViewBaseClient, mDownloadBaseListener, js, coretag);
    }


    /**
     * Forwards voice input only when the current child is a search view; otherwise the call is
     * dropped.
     */
    @Override
    public void voiceCtrol(String jsonchina) {
        boolean b = checkIsYJsearch();
        if (b) {
            ((MutiWebYjSearchView) getCurrentChild()).voiceCtrol(jsonchina);
        }
    }

    /**
     * s is the search text. If it is empty, the new view is added without starting a search.
     */
    @Override
    public void addYjSearchView(String s) {
        HomeView homeView;
        int childCount = getChildCount();
        // An empty container first gets a HomeView, so a HomeView always sits beneath the first
        // search view.
        if (childCount == 0) {
            homeView = new HomeView(mContext);
            mYjWebView_this.addView(homeView);
        }
        BrowserView browserView = getCurrentChild();
        if (browserView != null) {
            browserView.setVisibility(View.GONE);
            browserView.pause();
        }


        // Runs off the UI thread. It first stores the host's current state under the current tab
        // key and ignores any failure. It then empties every saved bundle in removedViews and the
        // list itself, and turns off the global can-go-forward flag, so opening a new search
        // discards forward history.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    BrowserHost browserHost = (BrowserHost) mContext;
                    browserHost.getSavedStates().put(browserHost.getTabManager().getCurrentTab().getKey(), browserHost.getStateProvider().getState());
                } catch (Exception e) {
                }
                if (removedViews != null) {
                    for (int k = 0; k < removedViews.size(); k++) {
                        Bundle bundle = removedViews.get(k);
                        bundle.clear();
                    }
                    removedViews.clear();
                    BrowserSettings.getInstance().setCanGoForward(false);
                }
            }
        });

        MutiWebYjSearchView ji = new MutiWebYjSearchView(mContext, new YjSearchAdapter.ItemActionCallback() {

            @Override
            public void onOpenUrl(String url) {
                // Empty results are ignored. Text that is not a URL goes through
                // UrlUtils.formatUrl before addWeb.
                if (!TextUtils.isEmpty(url)) {
                    if (UrlUtils.isUrl(url)) {
                        mYjWebView_this.addWeb(url);
                    } else {
                        mYjWebView_this.addWeb(com.norvanex.modulesearch.utils.UrlUtils.formatUrl(url));
                    }
                }
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                mYjWebView_this.post(new Runnable() {
                    @Override
                    public void run() {
                        mUIController.setProgressBar(100);
                        mUIController.setStatusText("");
                        mUIController.setTitleText(getTitle());
                        String decode = s;
                        try {
                            decode = URLDecoder.decode(decode, "utf-8");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mUIController.updatePageInfo(getContext().getString(R.string.yjsearch) + decode, "yjsearch://go?q=" + decode, "yjsearch://go?q=" + decode);
                    }
                });
            }

            @Override
            public void onItemChanged(int progress) {
                mUIController.setProgressBar(progress);
            }

            @Override
            public void onMenuClosed() {
                mUIController.hideMenu();
            }

            @Override
            public void onOpenInNewTab(String url) {
                mUIController.setOpenInBackground(false);
                mUIController.openInNewTab(url);
            }

            @Override
            public void loadContent(String url, YjSearchAdapter.ResultCallback callback) {
                // Ignores url and callback and asks the controller to open one fixed address.
                mUIController.openUrl("https://www.kuaidi100.com/");
            }

            @Override
            public void onCreateShortcut(String title) {
                ShortcutHelper.create(mContext, title);
            }
        });
        if (!TextUtils.isEmpty(s)) {
            ji.search(s);
        }
        // The view is added only after search has been called on it, and only when s was
        // non-empty.
        mYjWebView_this.addView(ji);
    }

    /**
     * Compares the exact class of the current view, so subclasses do not count. Any exception,
     * such as a missing current view, gives false.
     */
    @Override
    public boolean checkIsYJsearch() {
        try {
            View view = getCurrentView();
            Class cs = view.getClass();
            return cs == MutiWebYjSearchView.class;
        } catch (Exception ex) {
        }
        return false;
    }


    @Override
    public void incognito(int isincognito) {
        if (checkIsYJsearch()) {
            return;
        }
        super.incognito(isincognito);
    }

    /**
     * While a search view is current, the flag is forced to true; for example, loadUrl(u, false)
     * reaches the base class as loadUrl(u, true).
     */
    @Override
    public void loadUrl(String s, boolean addblackHistory) {
        super.loadUrl(s, checkIsYJsearch() ? true : addblackHistory);
    }

    @Override
    public synchronized void goBack() {
        View view = getCurrentView();
        if (checkIsYJsearch()) {
            // A search view first walks back through its own result history; the whole view is
            // closed only when no earlier result remains.
            if (((MutiWebYjSearchView) view).canGoBack()) {
                ((MutiWebYjSearchView) view).goback();
            } else {
                // The fade-out is created once and reused. Its listener is set anew on each close
                // so that it removes the view being closed, after which resumeCurrent brings back
                // the child beneath.
                if (mAlphaAnimation == null) {
                    mAlphaAnimation = new AlphaAnimation(1, 0);
                    mAlphaAnimation.setDuration(200);
                    mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                }
                mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mYjWebView_this.removeView(view);
                        resumeCurrent();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                view.startAnimation(mAlphaAnimation);
                // Saved off the UI thread. The state from restore() is stored as JSON under data,
                // with tag 8023, and inserted at index 0 of removedViews, so the most recently
                // closed search comes first. The view's own onSave then runs, and any error is
                // printed.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SaveYjSearchBean restore = ((MutiWebYjSearchView) view).restore();
                            Bundle bundle = new Bundle();
                            bundle.putInt("tag", 8023);
                            bundle.putString("data", new Gson().toJson(restore));
                            removedViews.add(0, bundle);
                            ((MutiWebYjSearchView) view).onSave();
                        } catch (Exception es) {
                            es.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Web children go back through the base-class overload that takes the current view.
            goBack(view);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After 550 ms, the webkey of whatever child is then current is checked
                        // against the application's string set. A match is removed from the set
                        // and another goBack is posted to the main handler. Because the key is
                        // removed first, landing on the same key again does not repeat the extra
                        // step.
                        Thread.sleep(550);
                        String url = getCurrentChild().getWebkey();
                        Set<String> mlist = BaseApplication.getInstance().getStrings();
                        boolean contains = mlist.contains(url);
                        if (contains) {
                            mlist.remove(url);
                            com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    goBack();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Rebuilds a search view from a bundle written by goBack, whose data entry holds the JSON from
     * restore(), and adds it to the container. The callbacks match those in addYjSearchView except
     * where noted below.
     */
    @Override
    public void goForWordYjsearch(Bundle saveBundle) {
        MutiWebYjSearchView ji = new MutiWebYjSearchView(mContext, new YjSearchAdapter.ItemActionCallback() {

            @Override
            public void onOpenUrl(String url) {
                // Unlike in addYjSearchView, the URL goes to addWeb as it is, without the isUrl
                // check or formatUrl.
                if (!TextUtils.isEmpty(url)) {
                    mYjWebView_this.addWeb(url);
                }
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                mYjWebView_this.post(new Runnable() {
                    @Override
                    public void run() {
                        mUIController.setProgressBar(100);
                        mUIController.setStatusText("");
                        mUIController.setTitleText(getTitle());
                        // The page info is built from this container's title instead of a stored
                        // query, and is decoded the same way.
                        String decode = getTitle();
                        try {
                            decode = URLDecoder.decode(decode, "utf-8");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mUIController.updatePageInfo(getContext().getString(R.string.yjsearch) + decode, "yjsearch://go?q=" + decode, "yjsearch://go?q=" + decode);
                    }
                });
            }

            @Override
            public void onItemChanged(int progress) {
                mUIController.setProgressBar(progress);
            }

            @Override
            public void onMenuClosed() {
                mUIController.hideMenu();
            }

            @Override
            public void onOpenInNewTab(String url) {
                mUIController.setOpenInBackground(false);
                mUIController.openInNewTab(url);
            }

            @Override
            public void loadContent(String url, YjSearchAdapter.ResultCallback callback) {
                mUIController.openUrl("https://www.kuaidi100.com/");
            }

            @Override
            public void onCreateShortcut(String title) {
                ShortcutHelper.create(mContext, title);
            }
        });
        ji.recovery(saveBundle.getString("data"));
        mYjWebView_this.addView(ji);
    }

    /**
     * Applies the same exact-class test as checkIsYJsearch() to a class supplied by the caller.
     */
    public boolean checkIsYJsearch(Class<?> cs) {
        return cs == MutiWebYjSearchView.class;
    }

}
