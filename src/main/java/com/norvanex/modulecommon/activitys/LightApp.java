/*
 * Hosts web pages ("mini programs") in a pager that cannot be swiped, with one WebViewProxy per
 * page, and opens them from launch intents. handleIntentProgram turns an intent's url, serialized
 * program or JSON string into a MiniProgramEvent and passes it to LaunchProgramRunnable on the UI
 * thread. webViews holds the pages in pager order, miniProgramWebViews maps each program to its
 * page, and currentWebView with currentUrl mark the page in front. uiHandler messages carry an int
 * position; a worker thread picks the user scripts whose conditions match the current url and
 * posts their evaluation back. The activity also answers bridge callbacks: saving site
 * credentials, passing a login key to allowed pages, returning an agent key and handling the file
 * chooser.
 */
package com.norvanex.modulecommon.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.moduledatabase.dao.AccountDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.user.UserUtil;
import com.example.moduledatabase.sql.model.AccountBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.geek.thread.GeekThreadManager;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekThread;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.CryptoUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.adapters.WebPagerAdapter;
import com.norvanex.modulecommon.views.NoScrollViewPage;
import com.norvanex.modulecommon.views.ScrollSwipeRefreshLightLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.LightAppBaseActivity;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.webcontainer.WebCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LightApp extends LightAppBaseActivity implements JsBridge.BridgeHost, WebCallback {

    /**
     * Set together with filePathCallback by showFileChooser; onActivityResult answers the callback
     * and then clears it.
     */
    InnerWebView innerWebView;
    ValueCallback<Uri[]> filePathCallback;
    public WebViewProxy currentWebView;
    boolean loaded = false;
    //默认标题
    String defaultTitle = "";
    /**
     * The url that script injection, openExternalIntent, hostSync and hostGetAgent test; the last
     * three act only when WebPageUtils allow-lists it.
     */
    public String currentUrl = "";
    //小程序WebView,<小程序标签,webview>
    public HashMap<MiniProgramEvent, WebViewProxy> miniProgramWebViews = new HashMap<>();
    //同上，切换用
    ArrayList<WebViewProxy> webViews = new ArrayList<>();
    //为true时下一次onPause不暂停WebView
    private boolean keepWebViewActive = false;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so posted
     * runnables run there. Each message's obj must be an Integer position; this handler also runs
     * the queued script evaluations and the pending-flag reset, and onDestroy empties it.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Unboxing a null obj throws here, before any script is checked.
            int from = (int) msg.obj;
            if (currentWebView != null && BrowserSettings.getInstance().getJsList() != null) {
                // The url is captured now, so the worker matches against the page in front when
                // the message arrived, although injectUserScript reads currentUrl again later.
                String murl = currentUrl;
                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                    @Override
                    public void run() {
                        super.run();
                        for (JSFromNetBean item : BrowserSettings.getInstance().getJsList()) {
                            // The try wraps each item, so a bad regex or a null field skips only
                            // that script and the loop goes on.
                            try {
                                if (murl != null)

                                    if (item.getJseffective().contains("0"))
                                        if (item.getPosition() == from || item.getPosition() == 3) {
                                            if (TextUtils.isEmpty(item.getJscondition())) {
                                                injectUserScript(item);
                                            } else if (item.getJscondition().contains(",")) {
                                                String[] strarr = StringSplitUtils.split(item.getJscondition(), ",");
                                                for (int i = 0, len = strarr.length; i < len; i++) {
                                                    Pattern p = Pattern.compile(strarr[i].trim());
                                                    Matcher matchers = p.matcher(murl);
                                                    // find() rather than matches(), so a pattern may hit
                                                    // anywhere in the url.
                                                    if (matchers.find()) {
                                                        injectUserScript(item);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                String regex5 = item.getJscondition();
                                                Pattern p5 = Pattern.compile(regex5);
                                                Matcher matchers5 = p5.matcher(murl);
                                                if (matchers5.find()) {
                                                    injectUserScript(item);
                                                }
                                            }
                                        }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, ThreadType.NORMAL_THREAD);

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called on the worker thread. It fills the url into the script text and posts the evaluation
     * to uiHandler, because the WebView must be driven from its own thread. When currentUrl is
     * empty, nothing is injected.
     */
    private void injectUserScript(JSFromNetBean item) {
        String jsconttent = item.getJsconttent();
        if (!TextUtils.isEmpty(currentUrl)) {
            try {
                String userjsconttent = WebPageUtils.fillUrlIntoJs(currentUrl, jsconttent);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // currentWebView is read when the runnable runs. Any exception is
                            // dropped, and so is the script's result.
                            currentWebView.evaluateJavascript(userjsconttent,
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String result) {

                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns -1 when currentWebView is null or not in the list.
     */
    public int getCurrentIndex() {
        return webViews.indexOf(currentWebView);
    }

    Context activityContext;
    WebPagerAdapter pagerAdapter;
    NoScrollViewPage webViewPager;
    ScrollSwipeRefreshLightLayout swipeRefreshLayout;
    ConstraintLayout backgroundLayout;
    View searchLoadingView;
    /**
     * Set by handleIntentProgram and cleared one second later, so intents in that window are
     * dropped.
     */
    boolean intentHandling = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is ready for the dialogs, which cast it to
        // AppCompatActivity.
        activityContext = this;
        super.onCreate(savedInstanceState);
        SettingsStore.init(BaseApplication.getInstance());
        setContentView(R.layout.activity_lightapp);
        initViews();
        // The launch intent is handled on the main thread half a second after creation, once
        // initViews has built the pager.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleIntentProgram(getIntent());
            }
        }, 500);
    }

    private void initViews() {
        // The adapter shares the webViews list, so code that changes the list must call
        // notifyDataSetChanged, as closeCurrentPage does.
        pagerAdapter = new WebPagerAdapter(webViews);
        searchLoadingView = findViewById(R.id.search_loading);
        backgroundLayout = findViewById(R.id.cl_bg);
        swipeRefreshLayout = findViewById(R.id.srl_fresh);
        // Pull-to-refresh sets the pending flag, clears the interceptor cache and reloads. The
        // flag is reset after 2 * 60 * 1000 = 120000 ms.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BrowserSettings.getInstance().setPendingFlag(true);
                WebViewCacheInterceptorInst.getInstance().clearCache();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BrowserSettings.getInstance().setPendingFlag(false);
                    }
                }, 2 * 60 * 1000);
                currentWebView.reload();
            }
        });
        // menuButton is not declared in this class, so it comes from LightAppBaseActivity.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) LightApp.this.activityContext,
                        new String[]{getString(R.string.share), getString(R.string.refresh),
                                getString(R.string.usewebview), getString(R.string.add_to_mine),
                                getString(R.string.floating)},
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                // index follows the array order: 0 share, 1 refresh, 2 use
                                // webview, 3 add to mine, 4 floating.
                                switch (index) {
                                    case 0:
                                        String url = currentWebView.getUrl();
                                        try {
                                            // The token query value is swapped for a fixed word
                                            // before sharing. String.replace changes every copy of
                                            // that value in the url, e.g. "?token=abc" becomes
                                            // "?token=fangke". Errors, including a null url, are
                                            // caught and the url is shared as it stands.
                                            if (url.contains("token=")) {
                                                String replaceSuffix = Uri.parse(url).getQueryParameter("token");
                                                url = url.replace(replaceSuffix, "fangke");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        DialogUtils.showShareDialog(LightApp.this, defaultTitle, url);
                                        break;
                                    case 1:
                                        // After the user confirms, the refresh turns swipe back on
                                        // for the page and reloads it.
                                        MessageDialog.show((AppCompatActivity) LightApp.this.activityContext, LightApp.this.getResources().getString(R.string.tip), LightApp.this.activityContext.getResources().getString(R.string.ImportBookMarkActivity_tip4))
                                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        currentWebView.setSwipeEnabled(true);
                                                        currentWebView.reload();
                                                        return false;
                                                    }
                                                }).setCancelButton(R.string.cancel);
                                        break;
                                    // The url is posted as a sticky event so the main screen still
                                    // gets it if it registers later. This activity finishes even
                                    // when opening the main screen fails.
                                    case 2:
                                        try {
                                            String real_url = currentWebView.getUrl();
                                            SearchInputEvent searchInputEvent = new SearchInputEvent();
                                            searchInputEvent.setSearchText(real_url);
                                            EventBus.getDefault().postSticky(searchInputEvent);
                                            ActivityLauncher.openMain(LightApp.this.activityContext, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                        break;
                                    case 3:
                                        // Finds the program whose page is the current one, by
                                        // identity. It builds a launcher icon with id -1, titled
                                        // with defaultTitle when the name is the generic label
                                        // that handleIntentProgram gives plain-url intents. The
                                        // return skips the toast, so the toast shows only when no
                                        // program matches.
                                        for (Map.Entry<MiniProgramEvent, WebViewProxy> entry : miniProgramWebViews.entrySet()) {
                                            MiniProgramEvent miniProgramEvent = entry.getKey();
                                            WebViewProxy mapValue = entry.getValue();
                                            if (mapValue == currentWebView) {
                                                //添加至首屏
                                                LauncherIconBean appmap5 = new LauncherIconBean();
                                                appmap5.setId(-1);
                                                appmap5.setUrl(miniProgramEvent.getUrl());
                                                LauncherIconTitleBean title = new LauncherIconTitleBean();
                                                title.setTitle(
                                                        TextUtils.equals(miniProgramEvent.getName(), LightApp.this.getString(R.string.miniprograme))
                                                                ? defaultTitle : miniProgramEvent.getName());
                                                title.setMode(1);
                                                title.setColorstitle(LightApp.this.getResources().getColor(R.color.nightgraytext));
                                                title.setImg(miniProgramEvent.getImg());
                                                title.setColorbg(0);
                                                title.setColortitle(Color.BLACK);
                                                appmap5.setTitle(title);
                                                //未登录则去登录，否则打开VipActivity
                                                UserMsgBean userInfo = UserUtil.loadLoginUser();
                                                if (userInfo == null) {
                                                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                                                    finish();
                                                } else {
                                                    Intent intent = new Intent(LightApp.this.activityContext, VipActivity.class);
                                                    intent.putExtra("screen", appmap5);
                                                    intent.putExtra("miniProgram", miniProgramEvent);
                                                    LightApp.this.activityContext.startActivity(intent);
                                                }
                                                return;
                                            }
                                        }
                                        ToastUtils.postToastEvent(getString(R.string.can_not_add));
                                        break;
                                    case 4:
                                        // The flag stops the next onPause from pausing the page
                                        // while it is shown floating.
                                        keepWebViewActive = true;
                                        currentWebView.onClose();
                                        break;
                                }
                            }
                        }
                ).setTitle(LightApp.this.getString(R.string.func));
            }
        });
        //viewpage
        webViewPager = findViewById(R.id.vp_web);
        webViewPager.setNoScroll(true);//禁止滑動
        webViewPager.setAdapter(pagerAdapter);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Handled on a pool thread. handleIntentProgram moves its UI work to the main thread
        // itself. setIntent is not called, so getIntent still returns the launch intent.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                handleIntentProgram(intent);
            }
        });
        super.onNewIntent(intent);
    }

    /**
     * true clears FLAG_FULLSCREEN and false sets it. The mask limits setFlags to that one bit.
     */
    private void setFullscreenFlag(boolean visible) {
        final int uiFlag =
                visible
                        ? 0
                        : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(uiFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private FrameLayout customViewContainer;
    private View customView;

    /**
     * Undoes showCustomView: leaves fullscreen, removes the container from the decor, drops both
     * references, shows the page again and returns to sensor portrait. Does nothing when no custom
     * view is shown.
     */
    final void exitCustomView() {
        if (customView == null) {
            return;
        }

        setFullscreenFlag(true);
        final FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;

        currentWebView.setVisibility(View.VISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 拦截所有触摸事件，不让其传到下层视图
     */
    static class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        /**
         * Returning true consumes every touch, so nothing reaches the views beneath the container
         * in the decor.
         */
        @Override
        public boolean onTouchEvent(MotionEvent mv) {
            return true;
        }
    }

    /**
     * One shared params object sizes both the custom view in its container and the container in
     * the decor.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * True from the moment the download dialog shows until it is dismissed; it blocks a second
     * dialog.
     */
    private boolean downloadDialogShowing;

    /**
     * 横屏全屏显示网页的自定义视图
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one is showing is turned down at once through its callback, so
        // the page knows it was not shown.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();

        customViewContainer = new TouchBlockingFrameLayout(this);
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);

        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);
        customView = view;

        setFullscreenFlag(false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * 百度网盘链接处理
     */
    public void handleShareLink(String key, String pw) {
        // An empty key means the page holds the share link. After 300 ms a script works out the
        // share id from location.href or a "surl" query value, cutting it at "#". With no input
        // field on the page, it calls the JSInterface bridge at once with a fixed placeholder
        // password; otherwise it calls it whenever the field changes.
        if (TextUtils.isEmpty(key)) {
            currentWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentWebView.loadUrl("javascript:function getShare(){var h=location.href,s=\"\";if(h.indexOf(\"com/s/\")>0){s=h.split(\"com/s/\")[1]}else{if(GET(\"surl\")){s=GET(\"surl\")}}if(s&&s.indexOf(\"#\")>0){s=s.split(\"#\")[0]}return s}function GET(key){var reg=new RegExp(\"(^|&)\"+key+\"=([^&]*)(&|$)\",\"i\");var r=window.location.search.substr(1).match(reg);if(r!=null){return decodeURI(r[2])}return\"\"};var yjpanpw;if(document.querySelector(\"input\")==null){JSInterface.goBaiduJXRE( getShare(),\"yuji\");}else{document.querySelector(\"input\").addEventListener(\"change\", function(){yjpanpw=document.querySelector(\"input\").value;console.log(yjpanpw);JSInterface.goBaiduJXRE( getShare(),yjpanpw);})}");
                }
            }, 300);
        } else {
            // Checked before posting, so a dialog already showing stops a new one. The flag itself
            // is set only when the delayed runnable runs.
            if (downloadDialogShowing) return;
            currentWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadDialogShowing = true;
                    MessageDialog.show((AppCompatActivity) LightApp.this.activityContext, LightApp.this.getResources().getString(R.string.tip), getString(R.string.go_direct_download))
                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // Loads a download page with the key and password as query
                                    // parameters, as given.
                                    currentWebView.loadUrl("http://pan.example/?share=" + key + "&pwd=" + pw);
                                    return false;
                                }
                            }).setCancelButton(R.string.cancel).setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            downloadDialogShowing = false;
                        }
                    });
                }
            }, 50);
        }
    }

    //从Intent中读取要打开的小程序，1秒内只处理一次
    private void handleIntentProgram(Intent intent) {
        // Sources are tried in order: url extra, then serialized "program", then the
        // "programstring" JSON. The one-second guard is set before a program is found, so an
        // intent with none still blocks others for that second. A url intent gets id
        // url.hashCode(), a white top color and the generic name, so the same url always gives the
        // same id.
        if (intent == null) return;
        if (intentHandling) return;
        intentHandling = true;
        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                intentHandling = false;
            }
        }, 1000);
        MiniProgramEvent program = null;
        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            MiniProgramEvent event = new MiniProgramEvent();
            event.setId(intent.getStringExtra("url").hashCode());
            event.setUrl(intent.getStringExtra("url"));
            event.setTopcoler("#ffffff");
            event.setName(getString(R.string.miniprograme));
            program = event;
        } else if (intent.getSerializableExtra("program") != null)
            program = (MiniProgramEvent) intent.getSerializableExtra("program");
        else if (intent.getSerializableExtra("programstring") != null) {
            String val = intent.getStringExtra("programstring");
            // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
            MiniProgramEvent event = new Gson().fromJson(val, MiniProgramEvent.class);
            program = event;
        }
        if (program == null) return;
        MiniProgramEvent finalProgram = program;
        // runOnUiThread is needed because onNewIntent calls this from a pool thread.
        runOnUiThread(new LaunchProgramRunnable(this, finalProgram, intent));
    }

    @Override
    public void finish() {
        // Every finish, including those in the menu and dialogs, also removes the task from
        // recents.
        finishAndRemoveTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back in page history when it can. Otherwise the task is moved back while a
        // page exists, keeping it alive, and the activity finishes when none exists. With more
        // than 10 pages and no history, finish() runs first and moveTaskToBack follows. Back is
        // always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (currentWebView != null && currentWebView.canGoBack()) {
                currentWebView.goBack();
            } else {
                if (currentWebView != null && currentWebView.isLoading()) {
                    moveTaskToBack(true);
                } else if (webViews.size() > 10) {
                    finish();
                }
                if (currentWebView != null)
                    moveTaskToBack(true);
                else
                    finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void openExternalIntent(String url) {
        keepWebViewActive = true;
        try {
            String result_url = null;
            try {
                if (url.contains("scheme=") && url.contains(";package")
                        && url.lastIndexOf(";package") > url.lastIndexOf("scheme=") + 7) {
                    String poke = url.substring(url.lastIndexOf("scheme=") + 7,
                            url.lastIndexOf(";package"));
                    result_url = url.replace("intent", poke);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Intent i = TextUtils.isEmpty(result_url) ? new Intent("android.intent.action.VIEW",
                    Uri.parse(url)) : new Intent("android.intent.action.VIEW", Uri.parse(result_url));

            if (i.resolveActivity(getPackageManager()) != null) {
                if (WebPageUtils.isUrlWhitelisted(currentUrl)) {
                    startActivity(i);
                    return;
                }
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LightApp.this);
                builder.setMessage(LightApp.this.activityContext.getResources().getString(R.string.HomeActivity_if_openapp)).setPositiveButton(LightApp.this.activityContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(i);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain case-sensitive prefix checks against known app schemes; a null url throws.
     */
    private boolean isExternalAppScheme(String url) {
        return url.startsWith("vnd.") || url.startsWith("baiduyun://")
                || url.startsWith("rtsp://")
                || url.startsWith("itms://")
                || url.startsWith("intent://")
                || url.startsWith("xlscheme://")
                || url.startsWith("mqq://")
                || url.startsWith("weixin://")
                || url.startsWith("taobao://")
                || url.startsWith("dianping:://")
                || url.startsWith("sinaweibo://")
                || url.startsWith("sinavdisk://")
                || url.startsWith("ntesopen://")
                || url.startsWith("imeituan://")
                || url.startsWith("openapp.jdmoble://")
                || url.startsWith("renren://")
                || url.startsWith("wccbyihaodian://")
                || url.startsWith("yddictproapp://")
                || url.startsWith("wccbyihaodian://")
                || url.startsWith("zhihu://")
                || url.startsWith("bilibili://")
                || url.startsWith("baiduyun://")
                || url.startsWith("tmall://")
                || url.startsWith("itpc://");

    }

    /**
     * With one page left the activity finishes. Otherwise the page leaves the list and the map, is
     * destroyed, the adapter is told, the last page becomes current with its title, and the task
     * moves back. Example: pages [A, B, C] with B current leave [A, C] with C current.
     */
    @Override
    protected void closeCurrentPage() {
        if (webViews.size() == 1) {
            finish();
        } else {
            try {
                webViews.remove(currentWebView);
                // values().remove drops a single map entry whose value equals the page.
                miniProgramWebViews.values().remove(currentWebView);
                if (currentWebView != null)
                    currentWebView.destroy();
                pagerAdapter.notifyDataSetChanged();
                currentWebView = webViews.get(webViews.size() - 1);
                setPageTitle(currentWebView.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Each page is detached from its parent, destroyed and detached again. Then the references
        // and both collections are cleared, and every message and runnable queued on uiHandler is
        // removed, so no injection runs after destroy.
        for (Map.Entry<MiniProgramEvent, WebViewProxy> entry : miniProgramWebViews.entrySet()) {
            if ((ViewGroup) entry.getValue().getView().getParent() != null) {
                ((ViewGroup) entry.getValue().getView().getParent()).removeAllViews();
            }
            try {
                WebViewProxy value = entry.getValue();
                value.destroy();
                ViewParent parent = value.getView().getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(value.getView());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentWebView = null;
        miniProgramWebViews.clear();
        webViews.clear();
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the cookie string saved for the url's domain and sets each "name=value" part on that
     * domain. Parts without "=" are skipped, and the split is at the first "=", so values keep any
     * later "=". Example: "a=1; b=x=y" sets "a=1" and " b=x=y", leading space included.
     */
    public void restoreCookies(String cookiesPath) {
        HashMap<String, String> map = new HashMap<>();
        String cookie = SharedPrefs.getString("cookies" + UrlUtils.getDomain(cookiesPath), "");
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookieArray = cookie.split(";");
            for (int i = 0; i < cookieArray.length; i++) {
                int position = cookieArray[i].indexOf("=");
                if (position < 0) continue;
                String cookieName = cookieArray[i].substring(0, position);
                String cookieValue = cookieArray[i].substring(position + 1);
                String value = cookieName + "=" + cookieValue;
                Log.i("cookie", value);
                CookieManager.getInstance().setCookie(UrlUtils.getDomain(cookiesPath), value);
            }

            // Before Lollipop, CookieSyncManager.sync persists cookies; from Lollipop on,
            // CookieManager.flush does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            // Pauses the page, stops its videos by script and turns off JavaScript, unless it is
            // loading or keepWebViewActive is set. The flag is then reset, so it covers one pause
            // only. The timestamp is recorded on every pause; errors are dropped.
            if (currentWebView != null && !currentWebView.isLoading() && !keepWebViewActive) {
                currentWebView.pause();
                currentWebView.executeJavascript(AppConstants.PAUSE_VIDEOS_SCRIPT);
                currentWebView.getSettings().setJavaScriptEnabled(false);
            }
            keepWebViewActive = false;
            BrowserSettings.getInstance().setTimestamp(System.currentTimeMillis());
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Undoes onPause: resumes the page and turns JavaScript back on.
        if (currentWebView != null) {
            currentWebView.resume();
            currentWebView.getSettings().setJavaScriptEnabled(true);
        }
        super.onResume();
    }


    @Override
    public String hostCurrentUrl() {
        return currentUrl;
    }

    /**
     * This and each callback after it up to hostTitle has an empty body, so those page requests
     * are ignored here.
     */
    @Override
    public void hostOpenResource(String url, String name) {

    }

    @Override
    public void openPageWithTitle(String txt, String title) {
    }

    @Override
    public void hostAddonAction(String addom, int type, String directdom) {

    }

    @Override
    public void hostFunction(String name, String funcname) {

    }

    @Override
    public void hostNavigate() {
    }

    @Override
    public void hostOpenLink(String title) {

    }

    @Override
    public void hostNotifyTab(String host, int tag, String tourl) {

    }


    @Override
    public void setHostSize(int width, int height) {
    }

    @Override
    public void hostRecordText(String content) {

    }

    @Override
    public void hostFullscreenTitle(String title) {

    }

    @Override
    public void hostDetailText(String title) {

    }

    @Override
    public void hostTitle(String copycallback) {

    }

    /**
     * Looks up saved credentials for the host. If the stored MD5 equals the MD5 of extra, it
     * returns without asking. Otherwise it offers to save, or to update when a different value
     * exists. On confirm, extra is encrypted with a key built from the host and a constant suffix,
     * then saved with id 0, the current time and the MD5. Failures are logged and shown as a
     * toast.
     */
    @Override
    public void hostSubscribeSource(String host, String extra) {
        String tip = getString(R.string.savepassmsg);
        AccountBean byHost = AccountDao.findByHost(host);
        String MD5extra = Md5Utils.md5(extra);
        if (byHost == null) {
        } else if (TextUtils.equals(byHost.getMd5(), MD5extra)) {
            return;
        } else {
            tip = getString(R.string.updatepassmsg);
        }

        new AlertDialog.Builder(this)
                .setPositiveButton(LightApp.this.activityContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String result = new CryptoUtils(host + "YOUR_ACCOUNT_KEY_SUFFIX").encrypt(extra);
                            AccountDao.save(new AccountBean(0, result, host, "", System.currentTimeMillis() + "", MD5extra));
                        } catch (Exception e) {
                            Log.e("LightApp", "account save failed", e);
                            ToastUtils.postToastEvent(String.valueOf(e));
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(LightApp.this.activityContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle(LightApp.this.activityContext.getResources().getString(R.string.tip))
                .setMessage(tip)
                .create().show();
    }

    @Override
    public String evaluateHostScript(String type, String msg) {
        // Returns null for every script request.
        return null;
    }


    /**
     * This and the callbacks after it up to hostRunHook have empty bodies.
     */
    @Override
    public void hostShowText(String key) {
    }

    @Override
    public void hostSaveRule(String bean) {

    }

    @Override
    public void hostInputChanged(String txt, String title) {
    }

    @Override
    public void hostProgress(long currentTime, long duration) {
    }

    @Override
    public void hostToast(String txt) {

    }

    @Override
    public void hostRunHook(String txt) {

    }

    /**
     * After the user confirms, a logged-in user's key is hashed as md5(mkey + md5(constant)) and
     * passed to the page's yujianlogin function. With no login, a second dialog offers to log in;
     * it posts a sticky DIRECTLOGIN event and finishes.
     */
    @Override
    public void hostSync() {
        MessageDialog.show((AppCompatActivity) LightApp.this.activityContext, LightApp.this.activityContext.getString(R.string.tip), getString(R.string.user_yj_login), getString(R.string.sure))
                .setCancelButton(R.string.cancel)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Pages that are not allow-listed get nothing; the dialog just closes.
                        if (!WebPageUtils.isUrlWhitelisted(currentUrl)) return false;
                        UserMsgBean userInfo = UserUtil.loadLoginUser();
                        if (userInfo != null) {
                            String mkey = Md5Utils.md5(userInfo.getMkey() + Md5Utils.md5("YOUR_LOGIN_SALT"));
                            currentWebView.executeJavascript("javascript:yujianlogin('" + mkey + "');");
                        } else {
                            MessageDialog.show((AppCompatActivity) LightApp.this.activityContext, LightApp.this.activityContext.getString(R.string.tip), getString(R.string.you_no_login), getString(R.string.sure))
                                    .setOkButton(getString(R.string.gologin))
                                    .setCancelButton(R.string.cancel)
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                                            finish();
                                            return false;
                                        }
                                    });
                        }
                        return false;
                    }
                });
    }


    /**
     * Only the latest callback is kept. The result comes back through onActivityResult under
     * FileUtils.FILE_CHOOSER_REQUEST_CODE.
     */
    @Override
    public void showFileChooser(InnerWebView webView, ValueCallback<Uri[]> filePathCallback) {
        this.innerWebView = webView;
        this.filePathCallback = filePathCallback;
        FileUtils.openFileChooser(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancel answers null. Any other result answers a one-element array whose Uri is null
        // unless data exists and the result is OK. The callback is cleared after answering, so a
        // later result cannot reach a stale one.
        if (requestCode == FileUtils.FILE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            } else {
                if (filePathCallback == null) return;

                Uri result = null;

                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                filePathCallback.onReceiveValue(new Uri[]{result});
                filePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String hostGetAgent() {
        // The user's mkey goes only to an allow-listed current url with a logged-in user; in every
        // other case the result is an empty string.
        if (WebPageUtils.isUrlWhitelisted(currentUrl)) {
            UserMsgBean userInfo = UserUtil.loadLoginUser();
            if (userInfo != null)
                return userInfo.getMkey();
        }
        return "";
    }

    @Override
    public void hostRunAction() {

    }


}
