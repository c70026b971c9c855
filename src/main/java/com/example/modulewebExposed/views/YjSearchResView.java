/*
 * Shows a web search result page for the current query and lets the user switch between search
 * engines listed as tappable labels. search() takes the engine list from BrowserSettings, or
 * fetches it once through NetApiClient and caches it there. It then posts to the UI thread, builds
 * the web view on first use and loads the first engine's URL template filled with the encoded
 * query. Vertical swipes on the page slide the bottom bar through toobarAnim(). Non-http links go
 * to onExternalApplicationUrl(), which opens an app only when the resolved package matches a fixed
 * name.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.events.BaiDuYunSearchBean;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulenetrequest.net.TousuUtil;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.WebResponseData;
import com.norvanex.modulewebbase.webcontainer.RequestData;

import custom.WebJsBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

//直接结果模块
public class YjSearchResView extends YjSearchBaseView {
    /**
     * Starts false and recovery() sets it false again; isRunning() only reads it.
     */
    private boolean mRunning_res = false;
    private int mBg;
    /**
     * Created once in initWeb() and reused, so a rebuilt web view gets the same bridge object.
     */
    private WebJsBridge mInJavaScriptLocalVellaNexObj;
    private String url = "";
    private TextView mTv_jubao;
    private String mName;
    /**
     * Spacer under the web view whose height follows the bottom bar, so the page is not covered
     * when the bar moves.
     */
    private View mV_bottom;
    private View mCl_bottom;
    private FlexboxLayout mFl_yuyin;
    /**
     * Last direction passed to toobarAnim(); it starts at 0, so the first call with 0 does nothing
     * and the first swipe that has an effect is an upward one.
     */
    private double lastdirection = 0;
    /**
     * Kept so toobarAnim() can drop new requests while a slide is still running.
     */
    private ObjectAnimator animtor;
    private ArrayList<BaiDuYunSearchBean> mBaiDuYunSearchBean;
    /**
     * Page URL and host recorded in onPageStarted(); the ad blocker checks each sub-request
     * against them.
     */
    private String mCurrenturl = "";
    private String mCurrenthost = "";

    /**
     * Stores only the callback and context here; the layout and web view are built later by
     * search().
     */
    public YjSearchResView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context);
        initWebView(context, cb);
    }

    @Override
    public void reload() {
        // Notifies the callback and scrolls mList back to position 0; the web page itself is not
        // reloaded.
        mCb.onRefresh();
        mList.smoothScrollToPosition(0);
    }

    @Override
    public void pause() {
        // Detaches the web view from whatever parent holds it without destroying it, so resume()
        // can attach it again.
        if (mX5SysWebView != null && mX5SysWebView.getView() != null && mX5SysWebView.getView().getParent() != null)
            ((ViewGroup) mX5SysWebView.getView().getParent()).removeView(mX5SysWebView.getView());
    }

    @Override
    public void resume() {
        if (mX5SysWebView != null) {

            // Reattaches only when detached, at index 0 of ll_web so it sits above the other
            // children of that layout.
            if (mX5SysWebView.getView().getParent() != null) {
            } else {
                mX5SysWebView.resume();
                ((LinearLayout) findViewById(R.id.ll_web)).addView(mX5SysWebView.getView(), 0);
            }
        }
    }

    @Override
    public void scrollPage() {
        // Passes 1000 and 300 to mList.smoothScrollBy; scrollPageTop() passes -1000 to move the
        // other way.
        mList.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mList.smoothScrollBy(-1000, 300);
    }

    /**
     * 恢复作用
     *
     * @param wd
     */
    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mWd1 = wd;
        try {
            // If encoding fails, mWd1_encode keeps its previous value and the search uses the old
            // query.
            mWd1_encode = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        page = data.getPage();
        mResultLists = data.getResultLists();
        mRunning_res = false;
        // search() loads the page in a posted runnable, so the scrollTo below runs before the new
        // page is loaded; restore() in this class always stores -1 as the position.
        search();
        if (mX5SysWebView != null) {
            mX5SysWebView.scrollTo(0, data.getPosition());
        }
    }

    /**
     * Must run after the engine list is set: initBaseView_Web() reads its size to build the
     * labels.
     */
    public void initWebView(Context context) {
        initBaseView_Web();
        initWeb();
        setBg();
    }

    @Override
    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem = new SaveYjSearchBean.SaveYjSearchBeanItem();
        saveYjSearchBeanItem.setType(type);
        saveYjSearchBeanItem.setPosition(-1);
        return saveYjSearchBeanItem;
    }

    @Override
    public void destory() {
        try {
            // Destruction is posted to the view's queue so it runs after work already queued
            // there. Nulling the field makes the other methods' null checks skip. If the web view
            // is already null, getView() throws, and the catch prints the error.
            mX5SysWebView.getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mX5SysWebView != null) {
                        mX5SysWebView.destroy();
                        mX5SysWebView = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRunning() {
        return mRunning_res;
    }

    /**
     * Night mode gives dark gray; in day mode theme 0 gives white and any other theme gives light
     * gray. The colour is also stored for getBg() and applied to the bottom bar.
     */
    public void setBg() {
        int color = Color.WHITE;
        if (BaseApplication.getInstance().isNightMode()) {
            color = Color.parseColor("#202327");
        } else {
            if (BaseApplication.getInstance().getThemeType() == 0) {
                color = Color.WHITE;
            } else {
                color = Color.parseColor("#f5f5f5");
            }
        }
        mBg = color;
        setBackgroundColor(color);
        if (mX5SysWebView != null) {
            mX5SysWebView.getView().setBackgroundColor(color);
            // With the background alpha at 0 the web view's own backing is transparent, so the
            // page content and this view's colour show through.
            mX5SysWebView.getView().getBackground().setAlpha(0);
            mX5SysWebView.setDayOrNight(!BaseApplication.getInstance().isNightMode());
        }
        if (mCl_bottom != null) {
            mCl_bottom.setBackgroundColor(color);
        }
    }

    public int getBg() {
        return mBg;
    }

    /**
     * Private overload called only by the constructor; it sets the item type to RES for saved
     * state.
     */
    private void initWebView(Context context, YjSearchAdapter.ItemActionCallback cb) {
        mCb = cb;
        type = SaveYjSearchBean.TYPE.RES;
        mContext = context;

    }

    @Override
    public void search() {
        // The list must be non-null before initWebView() runs, because the label row is built from
        // it.
        mBaiDuYunSearchBean = BrowserSettings.getInstance().getSearchBeans();
        if (mBaiDuYunSearchBean == null) {
            // On success the list is cached in BrowserSettings, so later searches skip the network
            // request.
            NetApiClient.getInstance().fetchCloudSearchEngines(new NetApiClient.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    mBaiDuYunSearchBean = (ArrayList<BaiDuYunSearchBean>) result;
                    BrowserSettings.getInstance().setSearchBeans(mBaiDuYunSearchBean);
                    // The callback may arrive off the UI thread; posting keeps view creation and
                    // loadUrl on it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mX5SysWebView == null) {
                                initWebView(mContext);
                            }
                            String url = mBaiDuYunSearchBean.get(0).getUrl();
                            url = String.format(url, mWd1_encode);
                            mX5SysWebView.loadUrl(url);
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mX5SysWebView == null) {
                        initWebView(mContext);
                    }
                    String url = mBaiDuYunSearchBean.get(0).getUrl();
                    url = String.format(url, mWd1_encode);
                    mX5SysWebView.loadUrl(url);
                }
            });
        }

    }

    /**
     * 0关，1开
     *
     * @param direction
     */
    public void toobarAnim(int direction) {
        // Direction 1 slides the bottom bar down by the label row's height and 0 slides it back
        // up. A repeat of the last direction returns at once.
        if (lastdirection == direction) {
            return;
        }
        // A swipe during a running slide is ignored and lastdirection stays unchanged, so the next
        // move event tries again.
        if (animtor != null && animtor.isRunning()) return;
        lastdirection = direction;
        float curr = mCl_bottom.getTranslationY();
        if (direction == 0) {
            animtor = ObjectAnimator.ofFloat(mCl_bottom, "translationY", curr, curr - mFl_yuyin.getHeight());
            animtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the bar has come back up, the spacer grows back to the full bar height.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mV_bottom.getLayoutParams();
                    linearParams.height = mCl_bottom.getHeight();
                    mV_bottom.setLayoutParams(linearParams);
                    super.onAnimationEnd(animation);
                }
            });
        } else {
            // Moves down by the row height from the current offset; the spacer is shrunk at once
            // so the page gains that space while the bar slides away.
            animtor = ObjectAnimator.ofFloat(mCl_bottom, "translationY", curr, mFl_yuyin.getHeight() + curr);
            animtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mV_bottom.getLayoutParams();
            linearParams.height = mCl_bottom.getHeight() - mFl_yuyin.getHeight();
            mV_bottom.setLayoutParams(linearParams);
        }
        animtor.start();
    }

    @Override
    public void initBaseView_Web() {
        // Inflates into this view, then builds the web view. It is added to ll_web only when the
        // proxy reports it is ready.
        View mainview = LayoutInflater.from(mContext).inflate(R.layout.yjsearch_baidu, YjSearchResView.this);
        mFl_yuyin = mainview.findViewById(R.id.fl_ctrol);
        mX5SysWebView = new WebViewProxy(getContext(), null, new WebViewProxy.WebViewReadyListener() {
            @Override
            public void onReady(WebViewProxy mX5SysWebView) {
                LinearLayout ll_web = findViewById(R.id.ll_web);
                ll_web.addView(mX5SysWebView.getView(), 0);
                mX5SysWebView.getView().setOnTouchListener(new OnTouchListener() {
                    private float downY; //第一次按下的螢幕上Y

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // ACTION_MOVE compares against the ACTION_DOWN y. A finger more than 20 px
                        // above it hides the row (1), more than 20 px below shows it (0), and
                        // moves within 20 px change nothing.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            //按下的時候
                            downY = event.getY();

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            //移動的時候，計算Y軸的位移
                            if (event.getY() - downY < -20) {
                                //往上滑
                                toobarAnim(1);
                            } else if (event.getY() - downY > 20) {
                                //向下滑
                                toobarAnim(0);
                            }
                        }
                        // Returning false leaves the event to the web view, so the page still
                        // scrolls normally.
                        return false;
                    }
                });
            }
        });
        mTv_jubao = mainview.findViewById(R.id.tv_jubao);
        mV_bottom = mainview.findViewById(R.id.v_bottom);
        // The report dialog gets the name of the engine currently selected, which selectFl() keeps
        // up to date.
        mTv_jubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TousuUtil mTousuUtil = new TousuUtil((Activity) mContext, mName);
                mTousuUtil.show();
            }
        });
        mCl_bottom = mainview.findViewById(R.id.cl_bottom);
        TextView tv_bottom = mainview.findViewById(R.id.tv_bottom);
        tv_bottom.setText(Html.fromHtml("以上网页与《星辰软件》无任何关系，来源于网络，仅作整合。若网站违法，请点击举报，我方将下架此内容 网页可能涉及二维码登录，请<font color='#FF0000'>手机截屏</font>"));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // One label per engine, in list order; child index i in mFl_yuyin therefore matches list
        // index i, which selectFl() relies on.
        int length = mBaiDuYunSearchBean.size();
        for (int i = 0; i < length; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_text_small, mFl_yuyin, false);
            textView.setText(mBaiDuYunSearchBean.get(i).getName());
            final int finalI1 = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mBaiDuYunSearchBean.get(finalI1).getUrl();
                    url = String.format(url, mWd1_encode);
                    mX5SysWebView.loadUrl(url);
                    selectFl(finalI1);

                }
            });
            // The first engine is the one search() loads, so it starts highlighted and named on
            // the report button.
            if (i == 0) {
                textView.setTextColor(Color.BLUE);
                mName = mBaiDuYunSearchBean.get(0).getName();
                mTv_jubao.setText("举报" + mName);
            }
            ViewGroup.LayoutParams params = mFl_yuyin.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFl_yuyin.setLayoutParams(params);
            mFl_yuyin.addView(textView);
        }
    }

    @Override
    public boolean canGoBack() {
        if (mX5SysWebView != null)
            return mX5SysWebView.canGoBack();
        else
            return false;
    }

    @Override
    public void goback() {
        if (mX5SysWebView != null)
            mX5SysWebView.goBack();
    }

    /**
     * Colours the label at pos blue and all others black, then sets mName and the report text from
     * that engine.
     */
    private void selectFl(int pos) {
        int childCount = mFl_yuyin.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView childAt = (TextView) mFl_yuyin.getChildAt(i);
            if (i == pos) {
                childAt.setTextColor(Color.BLUE);
            } else {
                childAt.setTextColor(Color.BLACK);
            }
            mName = mBaiDuYunSearchBean.get(pos).getName();
            mTv_jubao.setText("举报" + mName);

        }
    }

    private void initWeb() {
        // The bridge is exposed to page scripts under the name "JSInterface".
        if (mInJavaScriptLocalVellaNexObj == null) {
            JsBridge javaBridge = new JsBridge(mContext);
            mInJavaScriptLocalVellaNexObj = new WebJsBridge(javaBridge);
        }
        mX5SysWebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj, "JSInterface");
        mX5SysWebView.setWebViewClient(new WebViewClientCallback() {

            @Override
            public boolean shouldOverride(InnerWebView webView, RequestData request, boolean originShouldOverride) {
                String url = request.getUrl().toString();
                try {
                    // Any URL starting with "http" (so also https) follows the default handling.
                    // Other schemes are handed to onExternalApplicationUrl(), and returning true
                    // stops the web view from loading them.
                    if (url.startsWith("http")) {
                        return originShouldOverride;
                    } else {
                        onExternalApplicationUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    return originShouldOverride;
                }
            }

            @Override
            public WebResponseData shouldIntercept(InnerWebView webView, RequestData request) {
                // Blocked requests get an empty blocked response; the check uses the page URL and
                // host from the latest onPageStarted().
                if (AdBlocker.getInstance().shouldBlock(mCurrenturl, mCurrenthost, request.getUrl().toString())) {
                    return WebResponseData.blockedResponse();
                }
                return super.shouldIntercept(webView, request);
            }

            @Override
            public void onPageFinished(InnerWebView webView, String url) {
                // The callback gets onLoadMore() when a page starts and onRefresh() when it
                // finishes.
                mCb.onRefresh();
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(InnerWebView webView, String url, Bitmap favicon) {
                try {
                    // The URL is stored before parsing the host; if parsing throws, the host from
                    // the previous page remains.
                    mCurrenturl = url;
                    mCurrenthost = UrlUtils.getHost(mCurrenturl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCb.onLoadMore();
                super.onPageStarted(webView, url, favicon);
            }

        });

    }

    enum ResSource {
        VELLANEX,
        RES
    }

    /**
     * Rewrites "intent" URLs to their own scheme when possible and starts an activity for the
     * result. Only if the resolved package name contains the fixed name in the check is the
     * activity started; otherwise the link is dropped.
     */
    private void onExternalApplicationUrl(String url) {
        String result_url = null;
        try {
            if (url.contains("scheme=") && url.contains(";package")) {
                if (url.lastIndexOf(";package") > (url.lastIndexOf("scheme=") + 7)) {
                    String poke = url.substring(url.lastIndexOf("scheme=") + 7, url.lastIndexOf(";package"));
                    result_url = url.replace("intent", poke);
                }
            }
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            Intent i;
            // When no scheme could be taken out, the raw URL is used.
            if (TextUtils.isEmpty(result_url)) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(result_url));
            }
            ComponentName cn = i.resolveActivity(mContext.getPackageManager());
            if (cn == null || !cn.getPackageName().contains("com.baidu.netdisk")) {
                return;
            }
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
