/*
 * Holds the browser's settings and its per-process state in one shared object reached through
 * getInstance. Settings come in three forms. Some are plain fields kept only for this process.
 * Some are fields written through to SettingsStore or SharedPrefs when a setter or its save flag
 * asks. The rest are getters that read the store on every call or cache the first read. Many later
 * methods delegate to earlier ones, so both names act on the same field or key. addJs also
 * prepares user scripts on a pool thread, and onOverScroll turns WebView over-scroll values into
 * the edge and scrolled-down flags.
 */
package com.norvanex.modulefunc.search;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.BaiDuYunSearchBean;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.file.AppGsonHolder;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulenetrequest.model.SettleBean;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.text.codec.util.TextEncoder;

public class BrowserSettings extends AppGsonHolder {
    /**
     * Cached power entries. Null until getPowerList loads them from PowerDao; public, so callers
     * may also replace it directly.
     */
    public ArrayList<PowerBean> powerList;
    /**
     * Shared object returned by getInstance. The constructor also assigns it, so building a
     * BrowserSettings directly makes that object the shared one, and clearInstance sets it back to
     * null.
     */
    protected static BrowserSettings instance = null;
    /**
     * Starts true on every new instance; setBackNoFresh may write it out, but this class never
     * reads the stored value back.
     */
    private boolean backNoFresh = true;
    //是否直接打开输入的链接
    private boolean directGoOpen = false;
    //解析网址列表
    public ArrayList<String> jiexiList = new ArrayList<>();
    //网站是否可以返回
    private boolean canGoBack;
    //是否自动复制
    private boolean autoCopy = false;

    //无图模式
    private boolean noImage = false;

    //是否全屏模式2
    private boolean webFull = false;

    //是否开启广告拦截
    private boolean adblock = true;

    /**
     * Kept in memory; setAlwaysLight may also store it under the "CKH" key, which nothing here
     * reads back.
     */
    private boolean alwaysLight = false;

    /**
     * Process-only flag with no storage.
     */
    private boolean openFlag = false;

    public boolean defaultEnabled = true;

    /**
     * These three start true on each new instance. Their setters always write the matching
     * SharedPrefs key, but the getters return only the field.
     */
    private boolean webvideoAutoSmall = true;
    private boolean insteadWebPlayer = true;
    private boolean xiutanVideo = true;


    /**
     * Search prefix used until setSearchEngineTag replaces it; the copy saved with save=true is
     * not read back here.
     */
    private String searchEngineTag = "yjsearch://go?q=";
    /**
     * Plain process values with no storage; both stay 0 until set.
     */
    private int browserState = 0;
    private int scrollStart = 0;
    /**
     * Appended to a cache directory path by getCachePath, which is why it begins with a slash.
     */
    private String cacheSubPath = "/yjbrowser-cache";


    /**
     * Returns the list as it was set, or null before setSearchBeans is first called.
     */
    public ArrayList<BaiDuYunSearchBean> getSearchBeans() {
        return searchBeanList;
    }

    public void setSearchBeans(ArrayList<BaiDuYunSearchBean> baiDuYunSearchBean) {
        this.searchBeanList = baiDuYunSearchBean;
    }

    private ArrayList<BaiDuYunSearchBean> searchBeanList;

    /**
     * Reflects only setGestureWithTime; it is separate from isGesture, which uses the gesture
     * field and SettingsStore.
     */
    public boolean getCanGesture() {
        return canGesture;
    }

    //忽略时间早于上一次设置的更新
    public void setGestureWithTime(boolean canGesture, long time) {
        // gestureTime starts at -1, so the first call with any non-negative time is kept. After
        // time 5, a call with time 3 is dropped, while another call with time 5 still applies
        // because only strictly older times are rejected.
        if (time < gestureTime)
            return;
        this.canGesture = canGesture;
        gestureTime = time;
    }

    /**
     * Cached resource colors, where 0 means not yet looked up. A resource that resolves to 0 is
     * therefore fetched again on every call.
     */
    private int nightGray = 0;
    private int dayGray = 0;

    /**
     * Checks the application's night mode on each call, so a mode switch takes effect at once
     * while each color is read from resources only once.
     */
    public int getGrayColor() {
        if (BaseApplication.getInstance().isNightMode()) {
            if (this.nightGray == 0) {
                this.nightGray = BaseApplication.getInstance().getResources().getColor(R.color.nightgray);
            }
            return this.nightGray;
        } else {
            if (this.dayGray == 0) {
                this.dayGray = BaseApplication.getInstance().getResources().getColor(R.color.daygray);
            }
            return this.dayGray;
        }
    }

    /**
     * Makes sure the sub-directory exists under the application's cache directory, then builds the
     * returned path from the given context's cache directory plus the same sub-path.
     */
    public String getCachePath(Context context) {
        String path = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + this.cacheSubPath;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return context.getCacheDir().getAbsolutePath() + this.cacheSubPath;
    }

    public int getBrowserState() {
        return browserState;
    }

    public void setBrowserState(int state) {
        browserState = state;
    }

    public int getScrollStart() {
        return scrollStart;
    }

    public void setScrollStart(int start) {
        scrollStart = start;
    }

    /**
     * Plain value with no storage, set only through setTimestamp or directly within the package.
     */
    long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long c) {
        timestamp = c;
    }

    /**
     * No setter exists here; callers write the public webLoaded field directly.
     */
    public boolean isWebLoaded() {
        return webLoaded;
    }


    public void setLeftNoChange(boolean leftnochange) {
    }

    public String getSearchEngineTag() {
        return this.searchEngineTag;
    }

    public void setSearchEngineTag(String searchEnginesTag, boolean save) {
        this.searchEngineTag = searchEnginesTag;
        if (save)
            SettingsStore.saveSearchEngineTag(this.searchEngineTag);
    }

    private boolean canFresh;
    private String userAgent;
    //导航地址
    private String naviUrl;

    private boolean canGesture = true;
    private long gestureTime = -1;
    public boolean webLoaded = false;
    /**
     * -1 until setOverdueTime runs; public, so callers may also read or write it directly.
     */
    public int overdueTime = -1;
    private boolean gobackEnabled = false;

    private boolean ingoBack;
    private boolean sniffVideo;

    private SettleBean settleBean;

    /**
     * Cache of the stored "newpage" flag: -1 means not yet read, 0 enabled, 1 disabled.
     */
    int newPageState = -1;

    public void setSettleBean(SettleBean settleBean) {
        this.settleBean = settleBean;
    }

    /**
     * Plain value that starts at 900 on each instance and is never stored.
     */
    private int listHeight = 900;

    public int getOverdueTime() {
        return overdueTime;
    }

    public void setOverdueTime(int overdue) {
        overdueTime = overdue;
    }

    public boolean isInsteadWebPlayer() {
        return insteadWebPlayer;
    }

    public void setInsteadWebPlayer(boolean insteadwebplayer) {
        SharedPrefs.putBoolean("UserPreference_instead", insteadwebplayer);
        insteadWebPlayer = insteadwebplayer;
    }

    public boolean isXiutanVideo() {
        return xiutanVideo;
    }

    public void setXiutanVideo(boolean xiutanvideo) {
        SharedPrefs.putBoolean("UserPreference_xiutanvideo", xiutanvideo);
        xiutanVideo = xiutanvideo;
    }

    public boolean isWebvideoAutoSmall() {
        return webvideoAutoSmall;
    }

    public void setWebvideoAutoSmall(boolean webvideoAutoSmll) {
        SharedPrefs.putBoolean("UserPreference_autosmall", webvideoAutoSmll);
        webvideoAutoSmall = webvideoAutoSmll;
    }

    /**
     * Not cached: every call reads "youhui" from SettingsStore with default true, and
     * isCouponDetection returns the same value.
     */
    public boolean isYouhuiProbe() {
        return SettingsStore.getBoolean("youhui", true);
    }

    public void setYouhuiProbe(boolean youHuiProbeMode) {
        SettingsStore.putBoolean("youhui", youHuiProbeMode);
    }

    public boolean isAlwaysLight() {
        return alwaysLight;
    }

    public void setAlwaysLight(boolean alwayLight, boolean save) {
        this.alwaysLight = alwayLight;
        if (save)
            SettingsStore.putBoolean("CKH", alwayLight);
    }

    /**
     * Reads the store only on the first call. For example, a stored true gives state 0 and returns
     * true. Later calls answer from newPageState without touching the store, so a value written to
     * "newpage" elsewhere is not seen until setNewPageEnabled runs or a new instance is built.
     */
    public boolean isNewPageEnabled() {
        if (newPageState == -1) {
            newPageState = SettingsStore.getBoolean("newpage", false) ? 0 : 1;
        }
        return newPageState == 0;
    }

    /**
     * Writes through and updates the cache together, so the next isNewPageEnabled matches without
     * another read.
     */
    public void setNewPageEnabled(boolean isNewPageCan) {
        SettingsStore.putBoolean("newpage", isNewPageCan);
        newPageState = isNewPageCan ? 0 : 1;
    }

    public boolean isWebFull() {
        return webFull;
    }


    /**
     * Process-only; nothing stores or restores it.
     */
    public void setWebFull(boolean webfull) {
        this.webFull = webfull;
    }


    /**
     * Process-only flag, set and read through setPendingFlag and isPendingFlag.
     */
    private boolean pendingFlag;

    public boolean isCanGoBack() {
        return canGoBack;
    }

    /**
     * Loads from PowerDao on first use only. Later calls return the same list, so rows added
     * through PowerDao appear only after reloadPowerList or setPowerList.
     */
    public ArrayList<PowerBean> getPowerList() {
        if (powerList == null) {
            powerList = PowerDao.getAll();
        }
        return powerList;
    }

    public void reloadPowerList() {
        powerList = PowerDao.getAll();
    }

    /**
     * Builds a fresh object with field defaults when none exists, either on first use or after
     * clearInstance; otherwise returns the current one.
     */
    public static BrowserSettings getInstance() {
        if (instance == null) {
            instance = new BrowserSettings();
        }
        return instance;
    }

    public void setPowerList(ArrayList<PowerBean> powerSettle) {
        this.powerList = powerSettle;
    }

    /**
     * The field is updated either way, and isCanGoBack returns that field, never the stored value.
     */
    public void setCanGoBack(boolean canGoBackValue, boolean save) {
        if (save)
            SettingsStore.putBoolean(SettingsStore.KEY_CAN_GO_BACK, canGoBackValue);
        canGoBack = canGoBackValue;
    }


    public void setCanFresh(boolean canFreshValue, boolean save) {
        if (save)
            SettingsStore.putBoolean(SettingsStore.KEY_CAN_FRESH, canFreshValue);
        this.canFresh = canFreshValue;
    }

    public boolean isCanFresh() {
        return this.canFresh;
    }

    /**
     * Null and empty both count as unset. While the stored "ua" value is empty, the store is read
     * again on each call and "" is returned.
     */
    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = SettingsStore.getString("ua", "");
        }
        return userAgent;
    }

    public boolean isBackNoFresh() {
        return backNoFresh;
    }

    public void setBackNoFresh(boolean backnofresh, boolean save) {
        if (save)
            SharedPrefs.putBoolean("UserPreference_backnofresh", backnofresh);
        backNoFresh = backnofresh;
    }

    /**
     * Read from SharedPrefs on every call with default true; no field caches it.
     */
    public boolean isUseFast() {
        return SharedPrefs.getBoolean("UserPreference_usefast", true);
    }

    public void setUseFast(boolean useQuick) {
        SharedPrefs.putBoolean("UserPreference_usefast", useQuick);
    }

    public boolean isDirectGoOpen() {
        return directGoOpen;
    }

    /**
     * Always persists, while setDirectGoOpenWithSave can skip the write. isDirectGoOpen returns
     * only the field, never the stored value.
     */
    public void setDirectGoOpen(boolean direstgoopen) {
        this.directGoOpen = direstgoopen;
        SettingsStore.putBoolean(SettingsStore.KEY_DIRECT_GO_OPEN, direstgoopen);
    }

    public void setDirectGoOpenWithSave(boolean direstgoopen, boolean save) {
        this.directGoOpen = direstgoopen;
        if (save)
            SettingsStore.putBoolean(SettingsStore.KEY_DIRECT_GO_OPEN, direstgoopen);
    }

    /**
     * Keeps the caller's list object itself, replacing the empty list the field starts with; a
     * null argument makes getJiexiList return null.
     */
    public void setJiexiList(ArrayList<String> jiexi) {
        this.jiexiList = jiexi;
    }

    public ArrayList<String> getJiexiList() {
        return this.jiexiList;
    }

    /**
     * Only null triggers a load from SettingsStore.getNaviUrl, so an empty string is returned as
     * is; getHomeUrl reads through here.
     */
    public String getNaviUrl() {
        if (naviUrl == null) {
            naviUrl = SettingsStore.getNaviUrl();
        }
        return naviUrl;
    }

    /**
     * The field is always updated; it is persisted through saveNaviUrl only when save is true.
     */
    public void setNaviUrl(String daohangUrl, boolean save) {
        this.naviUrl = daohangUrl;
        if (save)
            SettingsStore.saveNaviUrl(daohangUrl);
    }

    public boolean isAutoCopy() {
        return autoCopy;
    }

    public void setAutoCopy(boolean autoCopyValue) {
        this.autoCopy = autoCopyValue;
    }

    public boolean isGoBack() {
        return this.gobackEnabled;
    }

    public void setGoBack(boolean goback) {
        this.gobackEnabled = goback;
    }

    public int getListHeight() {
        return listHeight;
    }

    public void setListHeight(int listheight) {
        this.listHeight = listheight;
    }

    public boolean isIngoBack() {
        return ingoBack;
    }

    public void setIngoBack(boolean ingobackValue) {
        this.ingoBack = ingobackValue;
    }

    public boolean isNoImage() {
        return noImage;
    }

    public void setNoImage(boolean noimg) {
        this.noImage = noimg;
    }

    /**
     * Reads "sniffvideo" on each call. isSniffEnabled and isSniffListEnabled end at the same key
     * and default, so all three always agree.
     */
    public boolean isSniffVideo() {
        return SharedPrefs.getBoolean("sniffvideo", false);
    }

    public void setSniffVideo(boolean openvideoSniffer) {
        SharedPrefs.putBoolean("sniffvideo", openvideoSniffer);
    }

    /**
     * Writes through immediately, so a later getUserAgent returns this value without a store read
     * unless it is empty.
     */
    public void setUserAgent(String userAgentString) {
        userAgent = userAgentString;
        SettingsStore.putString("ua", userAgent);
    }


    /**
     * Starts true on each instance and is never stored here; isAdBlockEnabled returns the same
     * field.
     */
    public boolean isAdblock() {
        return adblock;
    }

    public void setAdblock(boolean openadblock) {
        adblock = openadblock;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean open) {
        openFlag = open;
    }

    /**
     * True on every version before Android 6.0 (API 23); from API 23 on, it follows the stored
     * full-screen mode.
     */
    public boolean isSystemSupported() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || SettingsStore.isFullScreenMode();
    }

    /**
     * There is no in-memory copy: the value reaches isFullScreen and isSystemSupported only
     * through the store.
     */
    public void setFullScreenMode(boolean fullScreenMode, boolean save) {
        if (save)
            SettingsStore.setFullScreenMode(fullScreenMode);
    }

    /**
     * Cache of the stored "touchHideBottom" value: -1 means unread, 0 hide on touch, 1 do not. The
     * stored default is 1, so the feature starts off.
     */
    int touchHideState = -1;

    public boolean isTouchHideBottom() {
        if (touchHideState == -1) {
            touchHideState = SharedPrefs.getInt("touchHideBottom", 1);
        }
        return touchHideState == 0;
    }

    /**
     * True stores 0 and false stores 1, the same encoding isTouchHideBottom decodes.
     */
    public void setTouchHideBottom(boolean touchHideBottom) {
        touchHideState = touchHideBottom ? 0 : 1;
        SharedPrefs.putInt("touchHideBottom", touchHideState);
    }

    /**
     * Only drops the shared reference. The next getInstance builds a new object, so all in-memory
     * flags, caches and maps return to defaults while stored values remain.
     */
    public void clearInstance() {
        instance = null;
    }


    /**
     * Registers itself as the shared instance, replacing any earlier one.
     */
    public BrowserSettings() {
        instance = this;
    }

    /**
     * Both are read on every call with default true; their setters are static because they only
     * touch SharedPrefs.
     */
    public boolean isUseYuLan() {
        return SharedPrefs.getBoolean("isUseYuLan", true);
    }

    public boolean isUseLishi() {
        return SharedPrefs.getBoolean("isUselishi", true);
    }

    public static void setUseLishi(boolean isUseLishi) {
        SharedPrefs.putBoolean("isUselishi", isUseLishi);
    }

    public static void setUseYuLan(boolean isUseYuLan) {
        SharedPrefs.putBoolean("isUseYuLan", isUseYuLan);
    }

    public void setPendingFlag(boolean pendingFlagValue) {
        this.pendingFlag = pendingFlagValue;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /**
     * Scripts added through addJs, in insertion order; null until the first addJs or getJsList.
     */
    private ArrayList<JSFromNetBean> jsList;

    /**
     * Linear search returning the first script whose md5 equals the argument; TextUtils.equals
     * treats two nulls as equal. Returns null when the list was never created or nothing matches.
     */
    public JSFromNetBean findJsByMd5(String md5) {
        if (jsList != null) {
            for (JSFromNetBean jsFromNetBean : jsList) {
                if (TextUtils.equals(jsFromNetBean.getMd5(), md5)) {
                    return jsFromNetBean;
                }
            }
        }
        return null;
    }

    /**
     * Creates the list on demand so callers never get null; it is the same list addJs appends to.
     */
    public ArrayList<JSFromNetBean> getJsList() {
        if (jsList == null) {
            jsList = new ArrayList<>();
        }
        return jsList;
    }

    /**
     * The item joins the list at once, but its processed content is set later on a pool thread.
     * Until that step finishes, setDealedContent has not been called for it.
     */
    public void addJs(JSFromNetBean item) {
        if (jsList == null) {
            jsList = new ArrayList<>();
        }
        jsList.add(item);

        //处理脚本
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Only scripts whose text contains "GM" anywhere are wrapped; for the others this
                // method sets no processed content.
                if (item.getJsconttent().contains("GM")) {
                    // The template's placeholders are filled with String.replace, which swaps
                    // every occurrence. Each placeholder is therefore filled once, and later
                    // replacements for it find nothing; #uuid# and #yujiankey# both receive the
                    // script key.
                    String yujianyouhouobjJs = BaseApplication.getInstance().getUserScript();
                    yujianyouhouobjJs = yujianyouhouobjJs.replace("#name#", TextEncoder.escape(item.getJsname()));
                    yujianyouhouobjJs = yujianyouhouobjJs.replace("#yujiankey#", item.getJskey());
                    yujianyouhouobjJs = yujianyouhouobjJs.replace("#uuid#", item.getJskey());
                    yujianyouhouobjJs = yujianyouhouobjJs.replace("#scriptSource#", TextEncoder.escape(item.getJsconttent()));

                    // Accumulates the final script in this order: the arrow-function opening, any
                    // required code, the filled template, the script itself, and the closing call.
                    String realcontent = "(( ) => {";

                    // Each line is scanned once. Comment lines are collected for the meta string,
                    // and the first header key a line contains decides which placeholder it fills.
                    String[] split = item.getJsconttent().split("\n");
                    String scriptSource = "";

                    for (String s1 : split) {
                        try {
                            // Collected lines keep their order, each preceded by a newline, so the
                            // meta string starts with a newline whenever any line was collected.
                            if (s1.trim().startsWith("//")) {
                                scriptSource += "\n" + s1;
                            }
                            // A header value is the whole line with the key and every "//"
                            // removed, then trimmed. A key missing from the header leaves its
                            // placeholder unfilled in the template.
                            if (s1.contains("@namespace")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#namespace#", s1.replace("@namespace", "").replace("//", "").trim());
                            } else if (s1.contains("@version")) {
                                // For example, the line "// @version 1.2" loses "@version" and
                                // "//", leaving " 1.2", which trim turns into "1.2". Because that
                                // placeholder is already gone, a second @version line changes
                                // nothing.
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#version#", s1.replace("@version", "").replace("//", "").trim());
                            } else if (s1.contains("@description")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#description#", s1.replace("@description", "").replace("//", "").trim());
                            } else if (s1.contains("@excludes")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#excludes#", s1.replace("@excludes", "").replace("//", "").trim());
                            } else if (s1.contains("@includes")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#includes#", s1.replace("@includes", "").replace("//", "").trim());
                            } else if (s1.contains("@matches")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#matches#", s1.replace("@matches", "").replace("//", "").trim());
                            } else if (s1.contains("@author")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#author#", s1.replace("@author", "").replace("//", "").trim());
                            } else if (s1.contains("@scriptMetaStr")) {
                                yujianyouhouobjJs = yujianyouhouobjJs.replace("#matches#", s1.replace("@matches", "").replace("//", "").trim());
                            } else if (s1.contains("@require")) {
                                // Takes the text after the key, fetches it through the cache
                                // interceptor and appends it to realcontent, so required code
                                // comes before the template and the script. A failed fetch or read
                                // throws into the catch below, and only that line is skipped.
                                String jstext = s1.split("@require")[1].trim();
                                InputStream data = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(jstext).getData();

                                String realtext = FileUtils.readString(data);
                                realcontent = realcontent + "\n" + realtext;
                            }
                        } catch (Exception exception) {
                            // Errors are logged per line, so one bad line does not stop the rest
                            // of the header from being read.
                            exception.printStackTrace();
                        }
                    }

                    // Filled only after the loop, once every comment line has been collected.
                    yujianyouhouobjJs = yujianyouhouobjJs.replace("#scriptMetaStr#", TextEncoder.escape(scriptSource));
                    realcontent += "\n" + yujianyouhouobjJs;

                    // The full original script, header included, follows the filled template
                    // inside the wrapper.
                    realcontent += "\n" + item.getJsconttent();

                    realcontent += "\n})();";

                    // The processed text becomes visible on the item only here, on the pool
                    // thread.
                    item.setDealedContent(realcontent);
                }
            }
        });

    }

    /**
     * Null until setWhiteXiuTanList runs; the getter returns it as is.
     */
    private ArrayList<WhiteXiuTanBean> whiteXiuTanList;

    public ArrayList<WhiteXiuTanBean> getWhiteXiuTanList() {
        return whiteXiuTanList;
    }

    public void setWhiteXiuTanList(ArrayList<WhiteXiuTanBean> whiteXiuTanBean_list) {
        this.whiteXiuTanList = whiteXiuTanBean_list;
    }

    /**
     * Created on the first onOverScroll and reused for every delayed post after that.
     */
    private Runnable hideRunnable;


    /**
     * A deltaY below zero while scrollY is 0 clears scrolledDown on the shared instance. The
     * horizontal values decide the edge flag below.
     */
    public void onOverScroll(View v, int deltaX, int deltaY, int scrollX, int scrollY,
                             int scrollRangeX) {
        Log.e("onOverScroll", deltaX + "::" + deltaY + "::" + scrollX + "::" + scrollY + "::" + scrollRangeX);
        if (deltaY < 0) {
            //向下
            if (scrollY == 0) {
                BrowserSettings.getInstance().setScrolledDown(false);
                Log.e("coreOverScrollBy", "到浏览器顶部了");
            }
        }


        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // Goes through getInstance, so it clears the flag on whichever object is
                    // shared when it runs.
                    BrowserSettings.getInstance().setEdgeOverScrolled(false);
                }
            };
        }

        // An edge hit is deltaX below 0 at scrollX 0, or deltaX above 0 with scrollX equal to
        // scrollRangeX. It sets the flag and schedules it to clear 500 ms later; any other call
        // clears it at once. For example, deltaX -3 at scrollX 0 sets it, while deltaX 4 at
        // scrollX 200 with range 300 clears it.
        if (deltaX < 0 && scrollX == 0) {
            //左
            setEdgeOverScrolled(true);
            // Posts go to the application's handler; earlier posts of the same runnable stay
            // queued.
            BaseApplication.getInstance().getHandler().postDelayed(hideRunnable, 500);
        } else if (deltaX > 0 && scrollX == scrollRangeX) {
            //右
            setEdgeOverScrolled(true);
            BaseApplication.getInstance().getHandler().postDelayed(hideRunnable, 500);
        } else {
            setEdgeOverScrolled(false);
        }
    }

    /**
     * Keys for settings stored in SettingsStore under this class's own names, each read with the
     * default given in its getter.
     */
    private static final String KEY_SHOW_BOTTOM = "showbottom";
    private static final String KEY_HOME_HISTORY = "homehistory";
    private static final String KEY_CONFIRM_OPTION = "confirmoption";
    private static final String KEY_USE_XUNLEI = "usexunlei";
    private static final String KEY_VIDEO_ENHANCE = "videoenhance";
    private static final String KEY_VIDEO_ONLY = "videoonly";
    private static final String KEY_SCROLL_FLOAT = "scrollfloat";
    private static final String KEY_SCROLL_ENABLED = "scrollenabled";
    private static final String KEY_INDEPENDENT_UA = "independentua";

    /**
     * Set in this process by the setters that take a save flag; null means "read the stored
     * value".
     */
    private Boolean gesture;
    private Boolean topFresh;
    private Boolean confirmOption;
    private Boolean scrollEnabled;
    private Boolean independentUa;

    /**
     * Process-only flags: none of these is written to storage.
     */
    private boolean goingBack;
    private boolean baiduSuggest;
    private boolean googleBlocked;
    private boolean canGoForward;
    private boolean edgeOverScrolled;
    private boolean interacting;
    private boolean touched;
    private boolean scrolledDown;

    /** Web container key to host, for the pages given a browser core of their own. */
    private final HashMap<String, String> coreMap = new HashMap<>();
    /** Web container key to host, for the pages given a user agent of their own. */
    private final HashMap<String, String> uaMap = new HashMap<>();
    private String defaultUa;

    /** Background of the home panels: the gray of the current day or night look. */
    public int getBackgroundColor() {
        return getGrayColor();
    }

    public Map<String, String> getCoreMap() {
        return coreMap;
    }

    /**
     * Note the argument order: the map key is webKey and the value is host, so putCore(h, k)
     * stores k -> h.
     */
    public void putCore(String host, String webKey) {
        coreMap.put(webKey, host);
    }

    public Map<String, String> getUaMap() {
        return uaMap;
    }

    /**
     * Same order as putCore. putHostWebKey and setHostUserAgent both delegate here, so all three
     * write the same map.
     */
    public void putUa(String host, String webKey) {
        uaMap.put(webKey, host);
    }

    public void putHostWebKey(String host, String webKey) {
        putUa(host, webKey);
    }

    public void setHostUserAgent(String host, String webKey) {
        putUa(host, webKey);
    }

    /** The WebView's own user agent, which the browser's default one extends. */
    public String getDefaultUa() {
        // Asks WebSettings once per instance and caches the result; getDefaultUaPrefix returns the
        // same full string.
        if (defaultUa == null) {
            defaultUa = WebSettings.getDefaultUserAgent(BaseApplication.getInstance());
        }
        return defaultUa;
    }

    public String getDefaultUaPrefix() {
        return getDefaultUa();
    }

    /** The home (navigation) page. */
    public String getHomeUrl() {
        return getNaviUrl();
    }

    public void setHomeUrl(String url, boolean save) {
        setNaviUrl(url, save);
    }

    public boolean isAdBlockEnabled() {
        return isAdblock();
    }

    public boolean isNoImageMode() {
        return isNoImage();
    }

    public boolean isFullScreen() {
        return SettingsStore.isFullScreenMode();
    }

    /** Links open in a new window: the "new page" setting. */
    public boolean isOpenLinkInNewWindow() {
        return isNewPageEnabled();
    }

    public void setNewPage(boolean enabled) {
        setNewPageEnabled(enabled);
    }

    /** Coupon detection is the "youhui" probe. */
    public boolean isCouponDetection() {
        return isYouhuiProbe();
    }

    public void setCouponDetection(boolean enabled) {
        setYouhuiProbe(enabled);
    }

    /** Sniffing of page resources, the switch of the sniff panel. */
    public boolean isSniffEnabled() {
        return SharedPrefs.getBoolean("sniffvideo", false);
    }

    /** Whether the sniff panel shows by itself when a video is found. */
    public boolean isSniffPromptEnabled() {
        return SharedPrefs.getBoolean(AppConstants.PREF_AUTO_SHOW_VIDEO, false);
    }

    /** Whether found videos are listed: the video sniffing setting. */
    public boolean isSniffListEnabled() {
        return isSniffVideo();
    }

    /**
     * Once setGesture has run, the in-memory value wins, even with save false; until then
     * SettingsStore is read on each call with default true. isTopFresh, isConfirmOption,
     * isScrollEnabled and isIndependentUaEnabled work the same way with their own keys and
     * defaults.
     */
    public boolean isGesture() {
        return gesture != null ? gesture : SettingsStore.getBoolean(SettingsStore.KEY_GESTURE, true);
    }

    public void setGesture(boolean enabled, boolean save) {
        gesture = enabled;
        if (save)
            SettingsStore.putBoolean(SettingsStore.KEY_GESTURE, enabled);
    }

    /** Pull down at the top of a page to reload it. */
    public boolean isTopFresh() {
        return topFresh != null ? topFresh : SettingsStore.getBoolean(SettingsStore.KEY_TOP_FRESH, true);
    }

    public void setTopFresh(boolean enabled, boolean save) {
        topFresh = enabled;
        if (save)
            SettingsStore.putBoolean(SettingsStore.KEY_TOP_FRESH, enabled);
    }

    public boolean isConfirmOption() {
        return confirmOption != null ? confirmOption : SettingsStore.getBoolean(KEY_CONFIRM_OPTION, false);
    }

    public void setConfirmOption(boolean enabled, boolean save) {
        confirmOption = enabled;
        if (save)
            SettingsStore.putBoolean(KEY_CONFIRM_OPTION, enabled);
    }

    /** Links to another site ask first: the confirm option, until "Open and stop asking" is chosen. */
    public boolean isOutsideLinkConfirmEnabled() {
        // Reads KEY_DIRECT_GO_OPEN from the store with default true, not the directGoOpen field,
        // so setDirectGoOpenWithSave with save false does not change the result. For example,
        // confirm option true with nothing stored gives true, and storing false under that key
        // makes it false.
        return isConfirmOption() && SettingsStore.getBoolean(SettingsStore.KEY_DIRECT_GO_OPEN, true);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled != null ? scrollEnabled : SettingsStore.getBoolean(KEY_SCROLL_ENABLED, true);
    }

    public void setScrollEnabled(boolean enabled, boolean save) {
        scrollEnabled = enabled;
        if (save)
            SettingsStore.putBoolean(KEY_SCROLL_ENABLED, enabled);
    }

    /** Whether a site may be given a user agent of its own. */
    public boolean isIndependentUaEnabled() {
        return independentUa != null ? independentUa : SettingsStore.getBoolean(KEY_INDEPENDENT_UA, false);
    }

    public void setIndependentUa(boolean enabled, boolean save) {
        independentUa = enabled;
        if (save)
            SettingsStore.putBoolean(KEY_INDEPENDENT_UA, enabled);
    }

    /**
     * This getter and the ones after it read SettingsStore on every call, and their setters write
     * at once; none keeps an in-memory copy.
     */
    public boolean isShowBottom() {
        return SettingsStore.getBoolean(KEY_SHOW_BOTTOM, true);
    }

    public void setShowBottom(boolean show) {
        SettingsStore.putBoolean(KEY_SHOW_BOTTOM, show);
    }

    /** The home page lists recent history. */
    public boolean isHomeHistory() {
        return SettingsStore.getBoolean(KEY_HOME_HISTORY, true);
    }

    public void setHomeHistory(boolean enabled) {
        SettingsStore.putBoolean(KEY_HOME_HISTORY, enabled);
    }

    /** Downloads go to the Xunlei app. */
    public boolean isUseXunlei() {
        return SettingsStore.getBoolean(KEY_USE_XUNLEI, false);
    }

    public void setUseXunlei(boolean enabled) {
        SettingsStore.putBoolean(KEY_USE_XUNLEI, enabled);
    }

    public boolean isVideoEnhance() {
        return SettingsStore.getBoolean(KEY_VIDEO_ENHANCE, true);
    }

    public void setVideoEnhance(boolean enabled) {
        SettingsStore.putBoolean(KEY_VIDEO_ENHANCE, enabled);
    }

    public boolean isVideoOnly() {
        return SettingsStore.getBoolean(KEY_VIDEO_ONLY, false);
    }

    public void setVideoOnly(boolean enabled) {
        SettingsStore.putBoolean(KEY_VIDEO_ONLY, enabled);
    }

    /** The floating fast-scroll thumb on pages. */
    public boolean isScrollFloat() {
        return SettingsStore.getBoolean(KEY_SCROLL_FLOAT, false);
    }

    public void setScrollFloat(boolean enabled) {
        SettingsStore.putBoolean(KEY_SCROLL_FLOAT, enabled);
    }

    /** Set while a back navigation is running. */
    public boolean isGoingBack() {
        return goingBack;
    }

    public void setGoingBack(boolean back) {
        goingBack = back;
    }

    /** Search suggestions come from Baidu once Google failed in this process. */
    public boolean isBaiduSuggest() {
        return baiduSuggest;
    }

    public void setBaiduSuggest(boolean baidu) {
        baiduSuggest = baidu;
    }

    /** Google could not be reached in this process; searches use Baidu. */
    public boolean isGoogleBlocked() {
        return googleBlocked;
    }

    public void setGoogleBlocked(boolean blocked) {
        googleBlocked = blocked;
    }

    /** The probe of google.com failed. */
    public void setNetworkUnavailable(boolean unavailable) {
        setGoogleBlocked(unavailable);
    }

    public void setCanGoForward(boolean canGoForward) {
        this.canGoForward = canGoForward;
    }

    public void setEdgeOverScrolled(boolean edgeOverScrolled) {
        this.edgeOverScrolled = edgeOverScrolled;
    }

    public void setScrolledDown(boolean scrolledDown) {
        this.scrolledDown = scrolledDown;
    }

    /** The user scrolled or touched the page. */
    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /** A new page finished loading: nobody has touched it yet. */
    public void onPageLoaded() {
        interacting = false;
        touched = false;
    }

    /**
     * Does nothing unless isSystemSupported is true. Then it sets FLAG_FULLSCREEN and, from
     * Android 9 (API 28), changes the window's cutout mode. Any exception silently stops the
     * remaining steps.
     */
    public static void applyCutoutMode(Activity mct) {
        try {
            if (BrowserSettings.getInstance().isSystemSupported()) {
                mct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = mct.getWindow().getAttributes();
                    //激活刘海区域供客户端的应用使用
                    lp.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    mct.getWindow().setAttributes(lp);
                }
            }
        } catch (Exception e) {
        }
    }
}
