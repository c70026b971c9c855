/*
 * A WebView subclass that configures itself on construction, can move out of its layout into a
 * floating overlay window and back, and switches between light and dark rendering. startTinyScreen
 * checks overlay permission, puts an image placeholder at the view's index in its parent, moves
 * the view into a WebFloat added to the WindowManager, and records the parent, index, window
 * objects and a floating flag. stopTinyScreen reads that same state to undo each step and then
 * brings the matching activity's task to the front, so it only acts after a successful start.
 * setDayOrNight uses the platform's force-dark setting when supported and injects or removes CSS
 * through loadJs otherwise.
 */
package browser.jiexi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.views.NoScrollViewPage;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.WebFloat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class X5SysWebView extends WebView {
    /**
     * True from just before the overlay window is added until stopTinyScreen runs or the add
     * fails; both start and stop return early when it already has the value they would set.
     */
    private boolean mIsTinyScreen = false;
    private WebFloat mWebFloat;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private ViewGroup mParent;
    /**
     * Index in mParent where the placeholder image sits while floating; it is -1 until the first
     * startTinyScreen and keeps its last value afterwards.
     */
    private int mSelectePosition = -1;

    String title = "";
    /**
     * The constructor context, later cast to LightApp to read the current page index.
     */
    Context mContext;

    /**
     * Both constructors apply initWebViewSettings, so the view is configured before any load.
     */
    public X5SysWebView(Context context) {
        super(context);
        mContext = context;
        initWebViewSettings();
    }


    public X5SysWebView(Context context, AttributeSet arg1) {
        super(context, arg1);
        mContext = context;
        initWebViewSettings();
    }

    /**
     * Same fallback as elsewhere: engine title, then the stored title, then the URL, which may be
     * null.
     */
    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(super.getTitle()))
            return super.getTitle();
        if (!TextUtils.isEmpty(title))
            return title;
        return getUrl();
    }

    /**
     * From KitKat up, calls made off the main thread are dropped silently; below KitKat the script
     * must be a "javascript:" URL.
     */
    public void loadJs(String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(script);

        } else {
            // only evaluated when called on the main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                evaluateJavascript(script, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

            }
        }
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Differs from the other view's setup in using NARROW_COLUMNS layout and in installing no
     * chrome or web view client.
     */
    public void initWebViewSettings() {
        final WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        this.getSettings().setSavePassword(true); //保存密码
        mWebSettings.setCacheMode(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点

        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setDefaultFontSize(16);
        mWebSettings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小，默认为 8
        mWebSettings.setGeolocationEnabled(true);
        String dir = BrowserSettings.getInstance().getCachePath(getContext());
        //设置 Application Caches 缓存目录
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setGeolocationDatabasePath(dir);
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setAppCachePath(dir);
        requestFocus();
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
    }

    public boolean isFloat() {
        return mIsTinyScreen;
    }

    /**
     * Removes the overlay window, detaches this view from the gesture layout, and swaps the
     * placeholder at mSelectePosition back for this view, so the view returns to the slot it left.
     */
    public void stopTinyScreen() {
        if (!mIsTinyScreen) return;
        mWindowManager.removeView(mWebFloat);
        ViewGroup viewGroup = (ViewGroup) mWebFloat.findViewById(R.id.gesture_layout);
        viewGroup.removeView(this);
        mParent.removeViewAt(mSelectePosition);
        mParent.addView(this, mSelectePosition);
        this.mIsTinyScreen = false;
        final Context viewContext = getContext();
        // Every tracked activity still alive whose class equals the view context's class gets a
        // move-to-front request; if none matches, nothing is scheduled.
        List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
        for (int i = 0; i < task.size(); i++) {
            final Activity activity = task.get(i).get();
            if (activity != null && activity.getClass() == viewContext.getClass()) {
                long t = BrowserSettings.getInstance().getTimestamp();
                // The delay makes the move happen about 5000 ms after the BrowserSettings
                // timestamp: a timestamp 2000 ms old gives 3000 ms, and one 6000 ms old gives
                // -1000, which becomes 80 ms.
                long time = 5000 - (System.currentTimeMillis() - t);
                if (time <= 0)
                    time = 80;
                // new Handler() binds to the calling thread's looper, so this must be called on a
                // looper thread such as the main one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                            manager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
            }


        }
    }

    /**
     * Calls the hidden checkOp(int, int, String) by reflection with the caller's uid and package;
     * below API 19, or if reflection fails, it returns true, so only a mode other than
     * MODE_ALLOWED reported by the call denies.
     */
    private boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * From API 23 up, missing overlay permission opens the system settings screen and returns, so
     * the caller must call again once permission is granted; from 19 to 22 the app-op check blocks
     * with a toast; below 19 no check is made.
     */
    public void startTinyScreen() {
        if (mIsTinyScreen) {
            return;
        }
        final int version = Build.VERSION.SDK_INT;
        //检测是否开启了悬浮窗权限
        if (version >= Build.VERSION_CODES.M) {
            //检测是否开启了悬浮窗权限
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!checkOp(getContext(), 24)) {
                Toast.makeText(getContext(), "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //获取WindowManager
        mWindowManager = (WindowManager)
                getContext()
                        .getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
        //获取WindowManager.LayoutParams对象
        mWindowParams = new WindowManager.LayoutParams();
        // From API 26 up, apps must use TYPE_APPLICATION_OVERLAY for overlay windows;
        // TYPE_SYSTEM_ALERT is used only below that.
        if (version >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // A non-focusable window lets key input keep going to the window behind it.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
        // Positive entries in mTinyScreenSize win; otherwise the window is 8/9 of screen width and
        // half its height, so a 1080x2340 screen gives 960x1170.
        int width = mTinyScreenSize[0] > 0 ? mTinyScreenSize[0] :
                PlayerUtils.getScreenWidth(getContext(), false) * 8 / 9;
        int height = mTinyScreenSize[1] > 0 ? mTinyScreenSize[1] :
                PlayerUtils.getScreenHeight(getContext(), false) / 2;
        mWindowParams.width = width;
        mWindowParams.height = height;
        mWebFloat = new WebFloat(getContext(), mWindowParams, mWindowManager);
        mWebFloat.setCallback(new WebFloat.ControllerCallback() {
            @Override
            public void onMove(int x, int y) {
                // Dragging writes the new position into the shared params and relayouts the window
                // in place.
                mWindowParams.x = x;
                mWindowParams.y = y;
                mWindowManager.updateViewLayout(mWebFloat, mWindowParams);
            }

            @Override
            public void onHide() {
                stopTinyScreen();
            }
        });
        // The parent is recorded before removal because stopTinyScreen and the failure path both
        // put the view back into it.
        mParent = ((ViewGroup) getParent());
        mParent.removeView(this);
        ImageView imageView = new ImageView(mContext);
        imageView.setPadding(250,250,250,250);
        imageView.setImageResource(R.mipmap.icon_app);
        try {
            // If the context is not a LightApp the index keeps its earlier value, -1 on the first
            // call, which makes addView append the placeholder at the end.
            mSelectePosition = new Integer(((LightApp) mContext).getCurrentIndex());
        } catch (Exception e) {

        }
        mParent.addView(imageView, mSelectePosition);
        // Rereads the placeholder's real index so that a -1 or out-of-date value is replaced
        // before it is used to restore the view.
        mSelectePosition = mParent.indexOfChild(imageView);
        // The flag is set before the window is added, and is cleared again with the view put back
        // in its parent if adding fails.
        mIsTinyScreen = true;
        View view = ((NoScrollViewPage) mParent).getChildAt(mSelectePosition);
        try {
            // The view becomes the gesture layout's first child before the window is added; on any
            // failure the catch detaches it, puts it back in place of the placeholder, clears the
            // flag and shows a toast.
            ViewGroup gestureLayout = ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout));
            gestureLayout.addView(this, 0);
            mWindowManager.addView(mWebFloat, this.mWindowParams);
        } catch (Exception e) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            mParent.removeViewAt(mSelectePosition);
            mParent.addView(this, mSelectePosition);
            mIsTinyScreen = false;
            Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // When no page or only the bundled asset homepage is loaded, the URL from
        // ApiUrls.solightUrl is loaded into the floating view.
        if (TextUtils.isEmpty(getUrl()) || TextUtils.equals(getUrl(), "file:///android_asset/pages/homepage.html"))
            loadUrl(ApiUrls.solightUrl());
    }

    /**
     * Overlay width and height in pixels for startTinyScreen; a zero or negative entry means the
     * screen-derived default is used.
     */
    protected int[] mTinyScreenSize = new int[]{0, 0};

    /**
     * With force-dark support, the platform setting and a matching black or white background are
     * applied; without it, dark mode is applied by script injection and light mode by removing
     * what was injected.
     */
    public void setDayOrNight(boolean isday) {
        if (!isday) {

            if (AppUtils.isForceDarkSupported()) {
                this.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                setBackgroundColor(0xFF000000);
            } else {
                // The script first removes any earlier injected link and style by id, then adds
                // the same CSS both as a data-URL stylesheet link and as an inline style element,
                // sets the colour of font and p elements, and makes the body background
                // transparent.
                String script = "javascript:(function(){" +
                        "var fontcolor=\"728195\";" +
                        "var bgcolor=\"2121216b\";" +
                        "var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                        "var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                        "var ps=document.getElementsByTagName(\"font\");" +
                        "for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};" +
                        "ps=document.getElementsByTagName(\"P\");" +
                        "for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}" +
                        "document.querySelector(\"body\").style.setProperty('background-color','transparent','important')" +
                        "})();";
                // Runs through loadJs, so from KitKat up it has an effect only when called on the
                // main thread.
                loadJs(script);
            }
        } else {
            if (AppUtils.isForceDarkSupported()) {
                this.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                setBackgroundColor(0xFFFFFFFF);
            } else {
                // Removes both injected elements by id; colours the dark script wrote directly
                // onto font and p elements are not reset by this.
                loadJs("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");
            }

        }
    }

}
