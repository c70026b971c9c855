/*
 * Shows a question-search page for the current query in a lazily built web view and keeps its
 * scroll position for saved state. search() builds the web view on first use and loads a fixed
 * address with the encoded query and a night-mode flag. The scroll callback keeps mScrollY1 up to
 * date for restore(). recovery() stores the saved offset in mPendingScrollY, and onPageFinished
 * applies it once.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.webcontainer.RequestData;

import custom.WebJsBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YjSearchTikuView extends YjSearchBaseView {
    private int mBg;
    private WebJsBridge mInJavaScriptLocalVellaNexObj;
    /**
     * Set in the constructor, before search() or recovery() can build the web view with it.
     */
    Context mContext;

    /**
     * Starts true; recovery() sets it false and isRunning() reports it.
     */
    private boolean mRunning_hostnew = true;
    private String url = "";
    private int mScrollY1 = 0;
    /**
     * Offset to apply after the next page finishes; 0 means none pending, so a saved offset of 0
     * is never reapplied.
     */
    private int mPendingScrollY = 0;

    public YjSearchTikuView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context);
        mCb = cb;
        mContext = context;
        type = SaveYjSearchBean.TYPE.TIKI;
    }


    @Override
    public void reload() {
        mX5SysWebView.reload();
    }

    @Override
    public void pause() {
        // Removes the web view from this view only; resume() adds it back if it has no parent.
        if (mX5SysWebView != null)
            removeView(mX5SysWebView.getView());

    }

    @Override
    public void resume() {
        if (mX5SysWebView != null) {

            if (mX5SysWebView.getView().getParent() != null) {
            } else {
                mX5SysWebView.resume();
                addView(mX5SysWebView.getView());
            }
        }
    }


    @Override
    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem = new SaveYjSearchBean.SaveYjSearchBeanItem();
        saveYjSearchBeanItem.setType(type);
        // Saves the last vertical offset reported by the web view's scroll callback.
        saveYjSearchBeanItem.setPosition(mScrollY1);
        return saveYjSearchBeanItem;
    }

    @Override
    public void destory() {
        try {
            // Destruction is posted to the view's queue, and nulling the field lets the null
            // checks skip; if the web view is already null, getView() throws and the outer catch
            // prints it.
            mX5SysWebView.getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mX5SysWebView != null) {
                            mX5SysWebView.destroy();
                            mX5SysWebView = null;
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void chooseItem(String index) {
        // Item choice is not supported in this view; it only shows a toast.
        ToastUtils.showShortToastText(mContext, mContext.getString(R.string.can_not_daan));
    }

    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mWd1 = wd;
        try {
            mWd1_encode = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        if (mX5SysWebView == null) {
            initWebView(mContext);
        }
        page = data.getPage();
        mResultLists = data.getResultLists();
        mRunning_hostnew = false;
        // Applied in onPageFinished, because scrolling before the page has loaded would be lost.
        mPendingScrollY = data.getPosition();
        search();
    }

    @Override
    public void scrollPage() {
        mList.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mList.smoothScrollBy(-1000, 300);
    }

    public String getLoginKey() {
        // Returns the logged-in user's key only while the loaded URL passes the whitelist check;
        // otherwise, or with no logged-in user, it returns "".
        boolean isWhite_url = WebPageUtils.isUrlWhitelisted(mX5SysWebView.getUrl());
        if (isWhite_url) {
            UserMsgBean mUserRes = UserUtil.loadLoginUser();
            return mUserRes != null ? mUserRes.getMkey() : "";
        } else {
            return "";
        }
    }


    public boolean isRunning() {
        return mRunning_hostnew;
    }

    /**
     * Night mode gives dark gray; in day mode theme 0 gives white and any other theme gives light
     * gray. Unlike the result view, the web view is kept fully opaque.
     */
    public void setBg() {
        int color = Color.WHITE;
        int colorto = 0;
        if (BaseApplication.getInstance().isNightMode()) {
            color = Color.parseColor("#202327");
        } else {
            if (BaseApplication.getInstance().getThemeType() == 0) {
                color = Color.WHITE;
                colorto = 2;
            } else {
                color = Color.parseColor("#f5f5f5");
                colorto = 1;
            }
        }
        mBg = color;
        setBackgroundColor(color);
        if (mX5SysWebView != null) {
            mX5SysWebView.getView().setBackgroundColor(color);
            mX5SysWebView.getView().setAlpha(1f);
        }
        if (colorto == 0) {
            Color.parseColor("#728195");
        }
    }

    public int getBg() {
        return mBg;
    }

    public void initWebView(Context context) {
        initBaseView_Web();
        initWeb();
        setBg();
    }

    private void initWeb() {
        if (mInJavaScriptLocalVellaNexObj == null) {
            JsBridge javaBridge = new JsBridge(mContext);
            mInJavaScriptLocalVellaNexObj = new WebJsBridge(javaBridge);
        }
        mX5SysWebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj, "JSInterface");
        // Keeps mScrollY1 equal to the latest vertical scroll, which restore() saves.
        mX5SysWebView.setScrollChangedCallback(new ScrollChangedCallback() {
            @Override
            public void onScroll(int x1, int y1) {
                mScrollY1 = y1;
            }
        });
        mX5SysWebView.setWebViewClient(new WebViewClientCallback() {

            @Override
            public boolean shouldOverride(InnerWebView webView, RequestData request, boolean originShouldOverride) {
                // Always false, so every link, whatever its scheme, loads inside the web view.
                return false;
            }

            @Override
            public void onPageFinished(InnerWebView webView, String url) {
                mCb.onRefresh();
                YjSearchTikuView.this.url = url;
                if (mPendingScrollY != 0 && mX5SysWebView != null) {
                    mX5SysWebView.scrollTo(0, mPendingScrollY);
                    mPendingScrollY = 0;
                }
            }

            @Override
            public void onPageStarted(InnerWebView webView, String url, Bitmap favicon) {
                mCb.onLoadMore();
            }

        });
        mX5SysWebView.setWebChromeClient(new WebChromeCallback() {
            @Override
            public void onProgressChanged(InnerWebView webView, int progress) {
                // Forwards the load progress value to the callback unchanged.
                mCb.onItemChanged(progress);
            }
        });

    }

    @Override
    public void search() {
        if (mX5SysWebView == null) {
            initWebView(mContext);
        }
        // For the query "cat toy" in night mode the URL ends with "?que=cat+toy&night=1"; in day
        // mode the flag is 0.
        String url = "https://study.searchapp.example/?que=" + mWd1_encode + "&night=" + (BaseApplication.getInstance().isNightMode() ? 1 : 0);
        mX5SysWebView.loadUrl(url);
    }

    enum TikuSource {
        VELLANEX,
        HOSTNEWS
    }
}
