package browser.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;

import browser.fragment.home.base.BaseHome;
import browser.utils.AriaDownloadUtil;
import browser.utils.BookMarksUtil;
import browser.utils.DomRuleBean;
import browser.utils.LoginScreenUtil;
import browser.utils.MyUtils;
import browser.utils.ResideUtil;
import browser.utils.ResideUtilImpl;
import browser.utils.VellaNexCrxUtil;
import browser.view.DomBlockPopup;
import browser.view.FindInPageBar;
import browser.view.TabSwitcherPopup;
import browser.view.WebGridDialog;

import com.example.moduledatabase.dao.DingyueDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.geek.thread.GeekThreadPools;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.HistoryItem;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.user.UserUtil;
import com.example.modulewebExposed.contract.BrowserView;
import com.example.modulewebExposed.host.TabControllerOwner;
import com.example.modulewebExposed.jsbridge.DingyueLoader;
import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.jsbridge.WebViewPool;
import com.example.modulewebExposed.tabs.TabController;
import com.example.modulewebExposed.tabs.TabManager;
import com.example.modulewebExposed.views.SniffPreview;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.events.AddNewDownloadTaskEvent;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StatusBarUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.globalvariable.WebScripts;
import com.norvanex.modulebase.sniff.model.BaseMedia;
import com.norvanex.modulebase.sniff.model.SniffedMedia;
import com.norvanex.modulebase.sniffer.resource.WebResourceAdapter;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecommon.SearchEngineClient;
import com.norvanex.modulefunc.activity.BrowserActivity;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulefunc.search.ImageUploader;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulefunc.syswebview.UrlInterceptClient;
import com.norvanex.modulefunc.sniffresult.SniffResultDialog;
import com.norvanex.modulefunc.sniffresult.SniffVideoPanel;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.moduleuser.ui.activitys.ThemeSettleDialog;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.player.PlayerType;
import com.norvanex.modulewebbase.utils.PdfPrintHelper;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.VideoSniffHandler;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.webcontainer.WebVideoControl;
import com.norvanex.modulewebbase.webview.WebChromeCallback;

import ext.app.search.panel.SearchPanelManager;
import extra.app.tools.ui.ToolDialogs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import custom.QrScanHelper;
import custom.VideoSniffer;
import lib.text.codec.util.TextEncoder;

/**
 * The main screen: it owns the tabs (TabManager driven by TabController), shows the current tab in
 * rootContainer with the home page over it while the tab is on the home page, the bottom bar, the
 * page-tools drawer, and is the host the web views, tab code and JS bridge call back into. The
 * request events the rest of the app posts (HomeActivityEvent and the download and search events)
 * end here. Downloads go through Aria (AriaDownloadUtil) into DownloadDao; the base class mirrors
 * their progress.
 */
public class HomeActivity extends DownloadHomeBaseActivity implements BrowserHost, WebViewController,
        BrowserActivity, BrowserView, TabControllerOwner, JsBridge.BridgeHost, BottomControllerCallback,
        ResideUtil.CallBack, ResideUtilImpl.CallBack, LoginScreenUtil.CallBack,
        com.norvanex.modulewebbase.webcontainer.OnSelectItemListener {

    private static final String HOME_PAGE = "file:///android_asset/pages/homepage.html";
    private static final String DESKTOP_UA = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36";
    private static final int REQUEST_VOICE = 7001;
    /** messageHandler: a page has been current for a moment (arg1 1 for a web page, obj its url). */
    private static final int MSG_PAGE_SETTLED = 55;
    /** Packages of the external downloaders, by the download setting (0 is the built-in one). */
    private static final String[] DOWNLOADER_PACKAGES = {null, "com.dv.adm", "com.dv.adm.pay",
            "idm.internet.download.manager.plus", "com.xunlei.downloadprovider"};

    public final Context mContext = this;
    public final Activity activityContext = this;
    /** The current tab, under every name the helpers read it by; see syncCurrentTab. */
    public WebContainer webView, mWebView, currentWebView, mWebContainer, webContainer;
    /** The page address the screen shows, under every name the helpers read it by; see setUrlState. */
    public volatile String currentUrl = "", mUrl = "", mCurrentUrl = "", currentHost = "";
    /** The address the last UrlChangeRunnable reported. */
    public volatile String lastUrl = "";
    /** The status bar height: panels that cover the screen start below it. */
    public int uiMode;
    public final BrowserHost webViewManager = this;
    /** Menu entries added by extensions and user scripts. */
    public final ArrayList<PlugMenuBean> plugMenuBeans = new ArrayList<>();
    /** The page element the user picked for blocking. */
    public DomRuleBean touchedDomBean;
    /** A screen opened over this one that the drawer closes when it opens. */
    public Activity mSubActivity;
    /** The ad-block tag of the current site, for the ad rules screen. */
    public String mAdTag = "";
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler messageHandler = new Handler(Looper.getMainLooper(), this::handlePageMessage);

    public FrameLayout rootContainer;
    private ViewGroup rootLayout;
    private View titleBar;
    private ProgressBar progressBar;
    private FrameLayout homeContainer;
    private FrameLayout bottomContainer;

    TabManager tabManager;
    public TabController tabController;
    private BaseBottom bottomBar;
    /** The tablet layout's header, built when that setting is on. */
    private com.norvanex.modulecolorful.tab.header.TabHeaderView tabHeader;
    private ResideUtilImpl reside;
    private BaseHome homePage;
    private DomBlockPopup domBlockPopup;
    private WebGridDialog webGridDialog;
    private final HashSet<String> plugMenuHashes = new HashSet<>();
    private final Map<String, Bitmap> snapshots = Collections.synchronizedMap(new HashMap<>());
    private VideoSniffer videoSniffer;
    /** The resources the current page requested, as the sniff sheet lists them. */
    private final ArrayList<SniffedMedia> pageResources = new ArrayList<>();
    private TextToSpeech textToSpeech;
    private ActionMode actionMode;
    private Runnable autoPageTask;

    private String pageTitle = "";
    private String longPressUrl;
    /** The icon beside the address: "yuyin" (voice), "safe", "error" or a search engine's icon. */
    private String siteIcon = "yuyin";
    private boolean openInBackground;
    private boolean touchEnabled = true;
    private boolean coreErrorShown;
    private int scrollOffset;

    private View customView;
    private WebChromeCallback.FullscreenCallback customViewCallback;
    private int orientationBeforeCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_home);
        rootLayout = findViewById(R.id.homeRoot);
        rootContainer = findViewById(R.id.rootContainer);
        homeContainer = findViewById(R.id.homeContainer);
        bottomContainer = findViewById(R.id.bottomContainer);
        titleBar = findViewById(R.id.homeTitleBar);
        progressBar = findViewById(R.id.homeProgress);
        uiMode = StatusBarUtils.getStatusBarHeight(this);

        context2 = this;
        try {
            registerAria();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pool keeps this activity as the context of every tab, so it must exist before any tab.
        WebViewPool.getInstance(this);
        tabManager = new TabManager();
        tabController = new TabController(this);
        EventBus.getDefault().register(this);
        setupBottomBar();
        reside = createReside();
        applyLook();
        refreshHomeBackground();
        // Called with the tab to show (null for the home page, the opened tab after a restore):
        // the last tab is the new one.
        tabManager.openStartTab(this, null, tab -> {
            tabController.switchToTab(tabManager.last());
            // the tablet layout: a header with the tabs' strip above the page
            if (SettingsStore.isPadMode() && tabHeader == null) {
                tabHeader = new com.norvanex.modulecolorful.tab.header.TabHeaderView(this);
                tabHeader.setCallback(this);
                tabHeader.initTabView();
            }
        });
        tabController.handleIntent(getIntent(), this);
        loadExtensions();
        // the user scripts saved before (ScriptBeanList hands them to addJsScript)
        NetApiClient.getInstance().syncJsScripts(this, null);
        // the server's settings, which give the home search box its suggestion source
        NetApiClient.getInstance().fetchSettleInfo(this, new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError() {
            }
        });
        // the API host is checked (a failing one hands over to the next); the sniff white list
        // and the GM and extension API templates the pages get come from the server
        NetApiClient.getInstance().checkServiceUrl();
        NetApiClient.RequestCallback stored = new NetApiClient.RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                if (result instanceof ArrayList) {
                    BrowserSettings.getInstance().setWhiteXiuTanList((ArrayList<com.norvanex.modulenetrequest.model.WhiteXiuTanBean>) result);
                }
            }

            @Override
            public void onError() {
            }
        };
        NetApiClient.getInstance().fetchWhiteList(this, stored);
        NetApiClient.getInstance().fetchTempApiScript(stored);
        NetApiClient.getInstance().fetchChromeScript(stored);
        // The first-run guide; its finish() marks it as seen.
        if (SettingsStore.getBoolean("SHOWGUIDE", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        }
        // the privacy consent, until it is given; a refusal closes the browser
        if (!SettingsStore.getBoolean("PRIVACYAGREED", false)) {
            com.norvanex.modulefunc.views.PrivacyDialog consent = new com.norvanex.modulefunc.views.PrivacyDialog(this);
            consent.setOnClickBottomListener(new com.norvanex.modulefunc.views.PrivacyDialog.BottomClickListener() {
                @Override
                public void onPositiveClick() {
                    SettingsStore.putBoolean("PRIVACYAGREED", true);
                    consent.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    consent.dismiss();
                    finish();
                }
            });
            consent.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        tabController.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabManager.resumeAll(this);
        reside.onResume();
        reside.refreshUserInfo();
    }

    @Override
    protected void onPause() {
        tabManager.saveTabs();
        tabManager.pauseOthers();
        reside.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            Aria.download(this).unRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        uiHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        reside.destory();
        if (com.norvanex.modulefunc.safe.SafeUtil.instance != null) {
            com.norvanex.modulefunc.safe.SafeUtil.instance.destory();
        }
        FindInPageBar.getInstance(this).clearInstance();
        com.norvanex.modulefunc.search.TabPreviewDialog.getInstance(this).clearInstance();
        tabManager.clearTabs();
        if (parsePage != null) {
            parsePage.destroy();
        }
        WebViewPool.getInstance(this).release();
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (customView != null) {
            onHideCustomView();
            return;
        }
        if (reside.isDrawerOpen()) {
            reside.dismiss();
            return;
        }
        FindInPageBar findBar = FindInPageBar.getInstance(this);
        if (findBar.isShowing()) {
            findBar.close();
            return;
        }
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            return;
        }
        if (tab != null && !tab.checkIsHomePage()) {
            goHome();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (words != null && !words.isEmpty()) {
                openUrl(words.get(0));
            }
        }
    }

    // ---- the parts of the screen

    private void setupBottomBar() {
        if (bottomBar != null) {
            bottomBar.destory();
        }
        bottomBar = BaseBottom.create(this);
        bottomBar.setCallback(this);
        bottomContainer.addView(bottomBar.getView());
        bottomContainer.setVisibility(BrowserSettings.getInstance().isShowBottom() ? View.VISIBLE : View.GONE);
        bottomBar.setText(pageTitle);
        updateCount(tabManager.size());
    }

    private ResideUtilImpl createReside() {
        ResideUtilImpl drawer = ResideUtil.create(this, this);
        drawer.setGlobeCallBack(this);
        return drawer;
    }

    /** Night or day look for the bars, the drawer and the status bar. */
    private void applyLook() {
        boolean night = BaseApplication.getInstance().isNightMode();
        if (night) {
            bottomBar.changetoBlack();
            reside.applyNightColors();
        } else {
            bottomBar.changetoLight();
            reside.changetoLight();
        }
        setStatusBarColor(getResources().getColor(night ? R.color.nightgray : R.color.daygray));
    }

    /** The home page shows the background picture chosen in the settings, if any. */
    public void refreshHomeBackground() {
        MyUtils.loadBackgroundBitmap(this, bitmap -> runOnUiThread(() -> homeContainer.setBackground(
                bitmap == null ? null : new BitmapDrawable(getResources(), bitmap))));
    }

    /** Shows the home page over the tab, creating it for the chosen theme the first time. */
    private void showHomePage(boolean show) {
        if (show && homePage == null) {
            homePage = BaseHome.createTheme(BrowserSettings.getInstance().getNaviUrl());
            getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, homePage)
                    .commitAllowingStateLoss();
        }
        homeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (bottomBar != null) {
            bottomBar.setFirstButtonVisibility(show ? BaseBottom.FirstButtonTag.BOOK : BaseBottom.FirstButtonTag.NORMAL);
        }
    }

    private void reloadHomePage() {
        if (homePage != null) {
            getSupportFragmentManager().beginTransaction().remove(homePage).commitAllowingStateLoss();
            homePage = null;
        }
        if (homeContainer.getVisibility() == View.VISIBLE) {
            showHomePage(true);
        }
    }

    private static boolean isHome(String url) {
        return HOME_PAGE.equals(url);
    }

    /** The current tab under all its field names. */
    private void syncCurrentTab() {
        WebContainer tab = getCurrentWebView();
        webView = mWebView = currentWebView = mWebContainer = webContainer = tab;
    }

    private void setUrlState(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = mUrl = mCurrentUrl = url;
        String host = UrlUtils.getHost(url);
        currentHost = host == null ? "" : host;
        BaseApplication.getInstance().setCurrentUrl(url);
    }

    void setPageTitle(String text) {
        pageTitle = text == null ? "" : text;
        if (bottomBar != null) {
            bottomBar.setText(pageTitle);
        }
    }

    /** message 55: a web page stayed current; the extensions hear that its navigation finished. */
    private boolean handlePageMessage(Message msg) {
        if (msg.what == MSG_PAGE_SETTLED && msg.arg1 == 1 && TextUtils.equals((String) msg.obj, currentUrl)) {
            VellaNexCrxUtil.getInstance().dispatchNavigation(false, currentUrl, tabManager.getCurrentIndex());
        }
        return true;
    }

    /** Starts a screen of another module by its class name; index picks its page when not -1. */
    private void startScreen(String className, int index) {
        Intent intent = new Intent().setClassName(this, className);
        if (index != -1) {
            intent.putExtra("index", index);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastText(this, getString(R.string.home_screen_missing));
        }
    }

    private Bitmap captureContent() {
        int width = rootContainer.getWidth();
        int height = rootContainer.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        // half size is enough for the tab switcher's thumbnails
        Bitmap bitmap = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.5f, 0.5f);
        rootContainer.draw(canvas);
        return bitmap;
    }

    /** Runs a script in the current page and hands its result, as text, to the callback. */
    private void evaluatePageText(String script, ValueCallback callback) {
        WebContainer tab = getCurrentWebView();
        if (tab == null || !tab.checkIsWeb()) {
            ToastUtils.showShortToastText(this, getString(R.string.please_go_web));
            return;
        }
        tab.evaluateJavascript(script, value -> {
            String text = "";
            try {
                text = new JSONArray("[" + value + "]").optString(0);
            } catch (Exception ignored) {
            }
            callback.onText(text);
        });
    }

    private interface ValueCallback {
        void onText(String text);
    }

    // ---- requests posted by the rest of the app

    /**
     * Tab, page, account, extension and look requests posted by the panels, bars, pages and
     * screens. Most are posted sticky so the request survives until this screen is there; each is
     * removed once handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHomeActivityEvent(HomeActivityEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        String msg = event.getMsg();
        switch (event.getType()) {
            case TOURL:
                openUrl(msg);
                break;
            case TOURLDECTIP:
                openTypedText(msg);
                break;
            case ADDTAB:
                tabController.newTab(HOME_PAGE);
                break;
            case TOURLADDTAB:
                tabController.newTab(msg);
                break;
            case OPENINBACK:
                openInNewTab(null, true, true, msg);
                break;
            case SELECTPAGE:
                tabController.switchToTab(Integer.parseInt(msg));
                break;
            case DELETETAB:
                tabController.closeTab(Integer.parseInt(msg));
                break;
            case CLEARTAB:
                tabController.closeAllTabs();
                break;
            case CHANGECORE:
                // "9999" asks for the system core (printing); otherwise the core is switched over.
                changeCore("9999".equals(msg));
                break;
            case ARIADOWNLOAD:
                // msg the address, msg2 the full path of the file to save
                File target = new File(event.getMsg2());
                downloadTo(msg, target.getName(), target.getParent(), "", "", currentUrl);
                break;
            case MUSICBOX:
                ChooserManager.getInstance().showChooser(rootContainer, this);
                break;
            case LOGIN:
            case DIRECTLOGIN:
                showLogin();
                break;
            case QRCODE:
                QrScanHelper.startQrScan(this);
                break;
            case QRCODE_LONG:
                openQuickActions();
                break;
            case QRCODERESULT:
                openUrl(msg);
                break;
            case YULAN:
                new SniffPreview(this).showPreview(msg);
                break;
            case NEWINTENT:
                onNewIntentRequest(msg, event.getMsg2());
                break;
            case ADDON:
                // an extension package offered by a page: downloaded, then installed (ADDCRXON)
                downloadTo(msg, FileUtils.guessFileName(msg, null, "application/x-chrome-extension"),
                        FileUtils.getDownloadPath(), "", "", currentUrl);
                break;
            case ADDCRXON:
                installExtension(msg);
                break;
            case OPENCRX:
                VellaNexCrxUtil.getInstance().showCrxDialog(this, msg);
                break;
            case REMOVECRX:
                removeExtension(msg);
                break;
            case POSTMESSAGE:
                postExtensionMessage(msg, event.getMsg2());
                break;
            case POSTNATIVEMSG:
                if ("close".equals(msg)) {
                    VellaNexCrxUtil.getInstance().dismissDialog();
                }
                break;
            case PORTCONNECT: {
                // name#tabId#port#mode
                String[] parts = msg.split("#");
                VellaNexCrxUtil.getInstance().broadcastCreatePort(parts[0], parts[2], currentUrl);
                VellaNexCrxUtil.getInstance().createPortInFrames(parts[0], parts[2], currentUrl);
                break;
            }
            case TABSENMSG: {
                // tabId#port#mode, msg2 the message for the tab's content scripts
                String[] parts = msg.split("#");
                int index = Integer.parseInt(parts[0]);
                WebContainer tab = tabManager.getTab(index >= 1000 ? index - 1000 : index);
                if (tab != null) {
                    tab.loadJs("javascript:onVellaNexKjCrxonMessage(\"" + TextEncoder.escape(event.getMsg2()) + "\","
                            + parts[1] + "," + parts[0] + ")");
                }
                break;
            }
            case SENDRESPONSE: {
                // responseId#mode, msg2 the response
                String[] parts = msg.split("#");
                String script = "javascript:onVellaNexKjCrxSendResponse(\"" + TextEncoder.escape(event.getMsg2()) + "\"," + parts[0] + ")";
                if (String.valueOf(JsBridge.OpenMode.BACKGROUND.getState()).equals(parts[1])) {
                    loadJs(script);
                } else {
                    VellaNexCrxUtil.getInstance().broadcastOnUiThread(this, script);
                }
                break;
            }
            case CONTEXTMENU:
                // an extension menu entry: key "extension#tab", msg2 its title
                addPlugMenu("{\"title\":" + JSONObject.quote(event.getMsg2()) + ",\"key\":" + JSONObject.quote(msg) + "}", msg);
                break;
            case BACKDOJS:
                loadJs("javascript:" + msg);
                break;
            case CHECKINPUTOK:
                reside.autoFillInputs();
                break;
            case ALWAYLIGHT:
                reside.updateAlwaysLight();
                break;
            case GETADBLOCKMSG:
                reside.refreshWhiteText();
                break;
            case UPDATECOLLECT:
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                break;
            case WEBVIEW:
                tabManager.resumeAll(this);
                break;
            case ResideUtil:
                reside.show();
                break;
            case CHANGERESIDEMENU:
                reside.dismiss();
                reside = createReside();
                applyLook();
                break;
            case RELOADHOME:
                reloadHomePage();
                break;
            case RELOAOTTOM:
            case SHOWBOTTOM:
                setupBottomBar();
                applyLook();
                break;
            case SETTLENEWPAGE:
                tabManager.updateMultiWindowSetting();
                break;
            case EDITUIDIALOG:
                new ThemeSettleDialog(this);
                break;
            case PADMODE:
                // the tablet layout setting is switched, and the screen built again for it
                SettingsStore.putBoolean("padmode", !SettingsStore.isPadMode());
                recreate();
                break;
            case DOINCOGIN:
                setNoTraceMode(BaseApplication.getInstance().getIgnoreMode() == 0 ? 1 : 0);
                break;
            case SAFEICON:
                // the site's safety or the search engine's icon beside the address; on the home
                // page the voice icon, as at the start
                if (homeContainer.getVisibility() == View.VISIBLE) {
                    event = new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin");
                }
                bottomBar.setIcon(event);
                siteIcon = event.getMsg();
                break;
        }
    }

    /** Words or an address typed in the search screen; a bare domain is tried over https first. */
    private void openTypedText(String text) {
        openUrl(text);
        if (!TextUtils.isEmpty(text) && !text.contains("://") && !text.contains(" ") && text.contains(".")) {
            String secure = "https://" + text.trim();
            NetApiClient.getInstance().probeUrl(secure, new ReplaceUrlCallback(this, secure));
        }
    }

    private void onNewIntentRequest(String what, String value) {
        if ("openBooki".equals(what)) {
            openBookmarks();
        } else if ("LightApp".equals(what)) {
            ActivityLauncher.openLightApp(this, value);
        } else if ("dingyue".equals(what)) {
            showSubscriptions();
        }
    }

    /**
     * The saved search subscriptions, then the server's search and news sources; a tap on a saved one
     * offers to delete it, a tap on a server's one turns it on or off: its "{md5}" token is added to
     * or removed from the searchread or newsread setting the subscription loaders read.
     */
    private void showSubscriptions() {
        SearchEngineClient client = SearchEngineClient.getInstance();
        client.fetchSearchSubscriptions(search -> client.fetchNewsSubscriptions(news ->
                runOnUiThread(() -> showSubscriptions(search, news))));
    }

    private void showSubscriptions(ArrayList<DingyueBean> search, ArrayList<DingyueBean> news) {
        ArrayList<DingyueBean> list = DingyueDao.listDingyue();
        int saved = list.size();
        list.addAll(search);
        list.addAll(news);
        if (list.isEmpty()) {
            ToastUtils.showShortToastText(this, getString(R.string.no_subscription));
            return;
        }
        String[] titles = new String[list.size()];
        String[] keys = new String[list.size()];
        for (int i = 0; i < titles.length; i++) {
            keys[i] = i < saved ? null : i < saved + search.size() ? SharedPrefs.searchReadKey : SharedPrefs.newsReadKey;
            titles[i] = keys[i] != null && list.get(i).isOpen()
                    ? getString(R.string.subscription_on, list.get(i).getTitle()) : list.get(i).getTitle();
        }
        BottomMenu.show(this, titles, (text, index) -> {
            if (keys[index] != null) {
                String read = SharedPrefs.getString(keys[index], "");
                String token = "{" + Md5Utils.md5(list.get(index).getUrl().getContentType()) + "}";
                SharedPrefs.putString(keys[index], read.contains(token) ? read.replace(token, "") : read + token);
                // the aggregated search's cached list of sources is fetched again
                DingyueLoader.getInstance(this).loadDingyue(dingyues -> { }, true);
                return;
            }
            MessageDialog.show(this, getString(R.string.tip), getString(R.string.delete_subscription, text),
                    getString(R.string.sure), getString(R.string.cancel))
                    .setOnOkButtonClickListener((dialog, v) -> {
                        DingyueDao.deleteDingyue(list.get(index));
                        return false;
                    });
        });
    }

    private void setNoTraceMode(int mode) {
        SettingsStore.putInt("ignore", mode);
        tabController.setNoTraceMode(mode);
        ToastUtils.showShortToastText(this, getString(mode == 0 ? R.string.innotrace : R.string.innotrace2));
    }

    /** The login dialog; a logged-in user's picture opens the account screen instead. */
    private void showLogin() {
        LoginScreenUtil.getInstance(this).showLoginDialog((RelativeLayout) rootLayout, this);
    }

    private void openAccount() {
        if (UserUtil.loadLoginUser() == null) {
            showLogin();
        } else {
            startScreen("com.norvanex.moduleuser.ui.activitys.LoginActivity", -1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onsearchEvent(SearchInputEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        String[] candidates = {event.getText(), event.getInput(), event.getSearchText(), event.getUrl()};
        for (String text : candidates) {
            if (!TextUtils.isEmpty(text)) {
                openUrl(text);
                return;
            }
        }
    }

    /** A download asked for by a page, a search result or a dialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        String name = !TextUtils.isEmpty(event.getFileName()) ? event.getFileName()
                : !TextUtils.isEmpty(event.getName()) ? event.getName()
                : FileUtils.guessFileName(event.getUrl(), null, null);
        downloadTo(event.getUrl(), name, FileUtils.getDownloadPath(), "", "", currentUrl);
    }

    /** A message any screen asks to show. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ShowToastMessageEvent event) {
        ToastUtils.showShortToastText(this, event.getMsg());
    }

    /** A task typed in the downloads screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDownloadTask(AddNewDownloadTaskEvent event) {
        downloadTo(event.getUrl(), event.getName(), event.getPath(), "", "", "");
    }

    /** A link of a quick panel was opened: the panel closes. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQuickEvent(QuickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (webGridDialog != null && webGridDialog.isShowing()) {
            webGridDialog.dismiss();
        }
    }

    /** Reopens the current page on the other core, or on the system core when toSystem is set. */
    private void changeCore(boolean toSystem) {
        WebContainer tab = getCurrentWebView();
        if (tab == null || !tab.checkIsWeb()) {
            return;
        }
        int system = CoreType.SYSWEBVIEW.getState();
        int core = toSystem || tab.getCoreTag() != system ? system : CoreType.UCWEBVIEW.getState();
        if (core != tab.getCoreTag()) {
            tab.setCore(core);
            tab.loadUrl(tab.getUrl(), true);
        }
    }

    // ---- downloads

    /**
     * Saves url as path/name with the downloader chosen in the settings: an installed external app
     * gets the address, otherwise Aria downloads it and the task is recorded in DownloadDao for the
     * downloads screen.
     */
    private void downloadTo(String url, String name, String path, String userAgent, String cookie, String referer) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int choice = SharedPrefs.getInt(AppConstants.DOWNLOAD_DEFAULT_KEY, 0);
        if (choice > 0 && choice < DOWNLOADER_PACKAGES.length) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(DOWNLOADER_PACKAGES[choice]));
                return;
            } catch (ActivityNotFoundException e) {
                // the app is not installed: the built-in downloader takes the task
            }
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = BrowserSettings.getInstance().getUserAgent();
        }
        int date = (int) (System.currentTimeMillis() / 1000);
        DownloadV2Bean info = new DownloadV2Bean(0, "", "0", date, url, userAgent, "0", path, "taskStart",
                name, cookie, referer, "-1");
        AriaDownloadUtil aria = new AriaDownloadUtil().getInstance(this);
        long taskId = aria.startDownload(info, cookie, referer, 3);
        new DownloadDao(this).addDownload(new DownloadV2Bean(0, String.valueOf(taskId), "0", date, url, userAgent,
                "0", path, "taskStart", name, cookie, referer, "-1"));
        ChooserManager.getInstance().showPrompt(this, name, getString(R.string.download_task_added_successfully),
                getString(R.string.open), v -> openDownloads());
    }

    // ---- extensions

    /** Starts the background pages of the extensions installed before. */
    private void loadExtensions() {
        if (!new File(FileUtils.getCrxDir()).isDirectory()) {
            return;
        }
        com.geek.thread.GeekThreadPools.executeWithGeekThreadPool(() -> {
            VellaNexCrxUtil.getInstance().loadInstalledCrx(this);
            for (VellaNexCrxBean bean : new ArrayList<>(BaseApplication.getInstance().getCrxBeans())) {
                startExtension(bean);
            }
        });
    }

    /** Unpacks an extension file (.crx or .zip) and starts it. */
    private void installExtension(String path) {
        com.geek.thread.GeekThreadPools.executeWithGeekThreadPool(() -> {
            VellaNexCrxBean unpacked = VellaNexCrxUtil.unpackAndParse(path);
            if (unpacked == null) {
                runOnUiThread(() -> ToastUtils.showShortToastText(this, getString(R.string.crx_invalid)));
                return;
            }
            VellaNexCrxBean bean = VellaNexCrxUtil.getInstance().installCrx(new File(unpacked.getPath()), null);
            if (bean != null) {
                startExtension(bean);
                runOnUiThread(() -> ToastUtils.showShortToastText(this, getString(R.string.crx_installed, bean.getName())));
            }
        });
    }

    /** The extension's background page runs in a hidden web view. */
    private void startExtension(VellaNexCrxBean bean) {
        String locales = bean.getLocales_string() == null ? "{}" : bean.getLocales_string();
        runOnUiThread(new ExtensionWebViewLoader(this, bean, Locale.getDefault().toString(),
                TextEncoder.escape(bean.getManifest_string()), TextEncoder.escape(locales), "", bean.getBaseUrl(AppConstants.INDEX_PAGE_NAME)));
    }

    private void removeExtension(String id) {
        VellaNexCrxUtil.getInstance().removeWebView(id);
        List<VellaNexCrxBean> beans = BaseApplication.getInstance().getCrxBeans();
        for (int i = beans.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(beans.get(i).getID(), id)) {
                beans.remove(i);
            }
        }
    }

    /**
     * runtime.sendMessage: a message of a background page goes to the current page's content
     * scripts; one of a page or popup goes to the background pages (and the popup's frames).
     * route is "mode#tabId#name#portId".
     */
    private void postExtensionMessage(String message, String route) {
        String[] parts = route.split("#");
        if (String.valueOf(JsBridge.OpenMode.BACKGROUND.getState()).equals(parts[0])) {
            int index = tabManager.getCurrentIndex();
            loadJs("javascript:onVellaNexKjCrxonMessage(\"" + TextEncoder.escape(message) + "\"," + parts[3] + "," + (index + 1000) + ")");
        } else {
            VellaNexCrxUtil.getInstance().dispatchConnect(message, "null", parts[2], parts[3]);
            VellaNexCrxUtil.getInstance().dispatchConnectInFrames(message, parts[1], parts[2], parts[3]);
        }
    }

    /** A menu entry from a user script or an extension; hash keeps it from being added twice. */
    private void addPlugMenu(String json, String hash) {
        if (plugMenuHashes.add(hash)) {
            plugMenuBeans.add(BrowserSettings.getInstance().getGson().fromJson(json, PlugMenuBean.class));
        }
    }

    // ---- BrowserHost: tabs and views

    @Override
    public WebContainer getCurrentWebView() {
        return tabManager == null ? null : tabManager.getCurrentTab();
    }

    @Override
    public TabsManager getTabsManager() {
        return tabManager;
    }

    @Override
    public TabController getTabController() {
        return tabController;
    }

    /** The no-trace (incognito) mode is set on the tabs by the tab controller. */
    public TabController getPrivacyController() {
        return tabController;
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public String getCurrentHost() {
        return currentHost;
    }

    public String getHostName() {
        return currentHost;
    }

    @Override
    public View getContentView() {
        return rootContainer;
    }

    @Override
    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    @Override
    public ViewGroup getWebContainerLayout() {
        return rootContainer;
    }

    /** The main screen has no pager; the bookmarks screen that has one answers for itself. */
    @Override
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public void refreshLayout() {
        rootLayout.requestLayout();
    }

    @Override
    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public VideoSniffHandler getVideoSniffer() {
        if (videoSniffer == null) {
            videoSniffer = new VideoSniffer(this);
        }
        return videoSniffer;
    }

    /** No site list for the page's own player can be set yet, so there is none. */
    @Override
    public WebVideoControl getWebVideoControl() {
        return null;
    }

    @Override
    public Map<String, Bitmap> getSnapshotCache() {
        return snapshots;
    }

    @Override
    public ScreenshotHelper getScreenshotHelper() {
        return this::captureContent;
    }

    @Override
    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    /** One step is a fifth of the visible height. */
    @Override
    public void pageScroll(int steps) {
        WebContainer tab = getCurrentWebView();
        if (tab == null) {
            return;
        }
        int pixels = steps * rootContainer.getHeight() / 5;
        scrollOffset += pixels;
        tab.loadJs("javascript:window.scrollBy(0," + pixels + ")");
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    // ---- navigation

    @Override
    public void openUrl(String url) {
        tabController.openUrl(url, false);
    }

    @Override
    public void openInNewTab(String url) {
        openInNewTab(null, openInBackground, true, url);
        openInBackground = false;
    }

    @Override
    public void openInNewTab(WebContainer opener, boolean background, boolean byUser, String url) {
        if (background) {
            tabManager.newTab(this, url, -1, tab -> updateCount(tabManager.size()));
        } else {
            tabController.newTab(url);
        }
    }

    @Override
    public void onOutsideLinkChoice(String host, int choice, String url) {
        tabController.handleActionTag(host, choice, url);
    }

    @Override
    public void goBack() {
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else if (tab != null && !tab.checkIsHomePage()) {
            goHome();
        }
    }

    @Override
    public void goForward() {
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.canGoForward()) {
            tab.goForward();
        }
    }

    @Override
    public void goHome() {
        tabController.openUrl(HOME_PAGE, false);
    }

    @Override
    public void reload() {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.reload();
        }
    }

    /** Searches the title with the chosen engine. */
    @Override
    public void openVideoSearch(Context context, String keyword) {
        openUrl(keyword);
    }

    @Override
    public void selectSearchEngine(int position) {
        SearchEngines engines = SearchEngines.getInstance(this);
        ArrayList<SearchEnigneBean> list = engines.getEngines();
        if (position >= 0 && position < list.size()) {
            BrowserSettings.getInstance().setSearchEngineTag(list.get(position).getUrl(), true);
            engines.setSelectedPos(position);
        }
    }

    /** The search screen, or a simple address prompt where it is not available. */
    @Override
    public void showSearch() {
        // no address (the home page) lets the search screen offer the clipboard
        String address = currentUrl.startsWith("http") ? currentUrl : null;
        if (!SearchPanelManager.getInstance().show(this, address)) {
            com.kongzue.dialog.v3.InputDialog.show(this, getString(R.string.home_address_hint), "")
                    .setInputText(address)
                    .setOkButton(getString(R.string.open), (dialog, v, input) -> {
                        if (!TextUtils.isEmpty(input)) {
                            openUrl(input);
                        }
                        return false;
                    });
        }
    }

    @Override
    public void showVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, REQUEST_VOICE);
        } catch (ActivityNotFoundException e) {
            showSearch();
        }
    }

    // ---- downloads and media

    @Override
    public void startDownload(String url, String userAgent, String contentDisposition, String mimetype,
                              long contentLength, String cookie, String referer) {
        downloadTo(url, FileUtils.guessFileName(url, contentDisposition, mimetype), FileUtils.getDownloadPath(),
                userAgent, cookie, TextUtils.isEmpty(referer) ? currentUrl : referer);
    }

    @Override
    public void startDownloadToFolder(String folder, String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength, String cookie) {
        downloadTo(url, FileUtils.guessFileName(url, contentDisposition, mimetype), FileUtils.getDownloadPath(folder),
                userAgent, cookie, currentUrl);
    }

    /**
     * Media the page's own player or a parse page hands over plays in the app's player; a file
     * the page offers for download is offered at the bottom. Sniffed resources are listed by the
     * sniffer.
     */
    @Override
    public void openResource(String url, boolean background, Map<String, String> headers, ResourceKind kind,
                             WebResourceAdapter adapter) {
        if (kind == ResourceKind.BROWSERSURE || kind == ResourceKind.JIEXI) {
            WebContainer tab = getCurrentWebView();
            playVideo(this, url, tab == null ? "" : tab.getTitle());
        } else if (kind == ResourceKind.XIUTAN) {
            String ext = FileUtils.getExtension(url);
            boolean media = FileTypeChecker.isMediaType(ext);
            SniffedMedia found = new SniffedMedia(url, media ? BaseMedia.Type.VIDEO : FileTypeChecker.isBlockedType(ext)
                    ? BaseMedia.Type.PICTURE : BaseMedia.Type.OTHERS, FileUtils.guessFileName(url, null, null),
                    AdBlocker.getInstance().shouldBlock(currentUrl, currentHost, url));
            runOnUiThread(() -> {
                for (SniffedMedia known : pageResources) {
                    if (known.getUrl().equals(url)) {
                        return;
                    }
                }
                pageResources.add(found);
            });
            if (media && ((VideoSniffer) getVideoSniffer()).addVideo(url, currentUrl, headers)) {
                // the first button of the bar turns into the sniffed-video button
                runOnUiThread(() -> bottomBar.setFirstButtonVisibility(BaseBottom.FirstButtonTag.VIDEO));
            }
        }
    }

    /** A file the page links to: the download is offered at the bottom of the screen. */
    @Override
    public void onMediaDetected(String url, String mimeType) {
        runOnUiThread(new DownloadPromptRunnable(this, url, mimeType));
    }

    /** The sniffer starts over and the page loads again so its requests pass the sniffer. */
    @Override
    public void startSniff(String url) {
        getVideoSniffer().reset();
        reload();
    }

    public void startSniff() {
        startSniff(currentUrl);
    }

    /** The media found on the page. */
    public void sniffResources() {
        new SniffResultDialog(this, uiMode, pageResources).show();
    }

    /** The page out of sight that opens the current one through a parse site (parseVideo). */
    SysWebView parsePage;

    /**
     * The page's video through a parse site the user picks from the stored list (the settle info's
     * configUrl): a page out of sight loads the site with the page's address, and the video the site
     * asks for goes to the player (UrlInterceptClient hands it on as ResourceKind.JIEXI).
     */
    public void parseVideo() {
        BottomMenu.show(this, BrowserSettings.getInstance().getJiexiList().toArray(new String[0]), (site, index) -> {
            if (parsePage != null) {
                parsePage.destroy();
            }
            parsePage = new SysWebView(this, true);
            parsePage.setWebViewClient(new UrlInterceptClient(this, true));
            parsePage.loadUrl(site + currentUrl);
        });
    }

    @Override
    public void playVideo(Activity activity, String url, String title) {
        ActivityLauncher.openVideoPlayer(activity, url, title);
    }

    @Override
    public void playVideo(String url, int player) {
        WebContainer tab = getCurrentWebView();
        String title = tab == null ? "" : tab.getTitle();
        if (player == PlayerType.MYPLAYER.getState()) {
            ActivityLauncher.openVideoPlayer(this, url, title);
        } else if (player == PlayerType.SMALLPLAYER.getState()) {
            startActivity(new Intent().setClassName(this, "com.norvanex.moduleplayer.activitys.VideoActivity")
                    .putExtra("url", url).putExtra("name", title).putExtra("small", true));
        } else {
            // OTHERPLAYER and VIDEOSLECT: the user picks the app
            DialogUtils.openWithOther(this, title, url);
        }
    }

    @Override
    public void showCustomView(View view, WebChromeCallback.FullscreenCallback callback, String title,
                               boolean landscape) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        customView = view;
        customViewCallback = callback;
        orientationBeforeCustomView = getRequestedOrientation();
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ((ViewGroup) getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFullScreen(true);
    }

    @Override
    public void startTinyScreen() {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.startTinyScreen();
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void playVoice(String text) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "home");
                }
            });
        } else {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "home");
        }
    }

    // ---- page events

    /** Page events come from every tab; only the current tab's reach the screen. */
    private boolean isCurrentPage(String url) {
        WebContainer tab = getCurrentWebView();
        return tab != null && url != null && url.equals(tab.getUrl());
    }

    @Override
    public void onPageStarted(String url) {
        if (isCurrentPage(url)) {
            setUrlState(url);
            onProgressChanged(0);
            pageResources.clear();
            showHomePage(isHome(url));
            VellaNexCrxUtil.getInstance().dispatchNavigation(true, url, tabManager.getCurrentIndex());
            runUserScripts(url, true);
            if (url.endsWith(".user.js")) {
                SearchEngineClient.getInstance().readUrlContent(url, new ScriptInstallCallback(this, url));
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (isCurrentPage(url)) {
            setUrlState(url);
            onProgressChanged(100);
            SearchEngines.getInstance(this).updateSafeIcon(url);
            recordHistory(url);
            // the page helper as LightApp runs it (form fill and submit hooks, the element
            // picker), then the elements the user hid on this site are removed again
            loadJs(WebPageUtils.fillUrlIntoJs(url, com.norvanex.modulebase.globalvariable.JsScripts.pageHelperScript));
            loadJs("javascript:try {auto_fill_form();}catch(e){}");
            for (com.example.moduledatabase.sql.model.AdBlockBean hidden : com.norvanex.modulefunc.store.AdBlockDao
                    .getByHostAndMode(currentHost, com.norvanex.modulefunc.store.AdBlockDao.HostMatchMode.DOM)) {
                loadJs("javascript:removeAdByUserMarkRule(" + hidden.getRule() + ",'" + currentHost + "')");
            }
            runUserScripts(url, false);
        }
    }

    /**
     * The running user scripts whose address rule (regular expressions split by commas, empty for
     * every page) matches the page: those stored to run before loading (position 3) when it
     * starts, the others once it has loaded. A GM script runs in its prepared wrapper.
     */
    private void runUserScripts(String url, boolean started) {
        for (JSFromNetBean script : new ArrayList<>(BrowserSettings.getInstance().getJsList())) {
            if ((script.getPosition() == 3) == started && matchesScriptRule(script.getJscondition(), url)) {
                String code = script.getDealedContent() != null ? script.getDealedContent() : script.getJsconttent();
                loadJs(WebPageUtils.fillUrlIntoJs(url, code));
            }
        }
    }

    private static boolean matchesScriptRule(String rule, String url) {
        if (TextUtils.isEmpty(rule)) {
            return true;
        }
        for (String pattern : rule.split(",")) {
            try {
                if (Pattern.compile(pattern.trim()).matcher(url).find()) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                // a rule that is no regular expression matches no page
            }
        }
        return false;
    }

    /** A finished web page goes into the browsing history, except in no-trace mode. */
    private void recordHistory(String url) {
        if (url != null && url.startsWith("http") && BaseApplication.getInstance().getIgnoreMode() == 0) {
            String title = TextUtils.isEmpty(pageTitle) ? url : pageTitle;
            GeekThreadPools.executeWithGeekThreadPool(() -> HistoryDao.addHistory(title, url, url));
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setProgressBar(int newProgress) {
        onProgressChanged(newProgress);
    }

    @Override
    public void updateTitle(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            setUrlState(url);
            showHomePage(isHome(url));
        }
        setPageTitle(TextUtils.isEmpty(title) ? url : title);
    }

    /**
     * The tab has already switched itself to the system core and opens the page there
     * (YjWebView.addWeb); the user is told once per run.
     */
    @Override
    public void onCoreError(String message) {
        if (!coreErrorShown) {
            coreErrorShown = true;
            WebViewPool.showUnsupportedDialog(this);
        }
    }

    /** Installed extensions may block the request; without extensions everything passes. */
    @Override
    public boolean runCrxBeforeRequest(String js, String url) {
        return VellaNexCrxUtil.getInstance().checkRequestAllowed(this, js, url);
    }

    /** The page loads again so the changed rules apply. */
    @Override
    public void onAdRulesChanged(String url) {
        reload();
    }

    /** Hides the page elements that load url. */
    @Override
    public void blockElement(String url) {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.loadJs("javascript:document.querySelectorAll('[src=\"" + escapeJs(url)
                    + "\"]').forEach(function(e){e.style.display='none'})");
        }
    }

    @Override
    public void handlePageSource(String source) {
        MessageDialog.show(this, currentUrl, source);
    }

    /** Applies the desktop user agent to the current page and loads it again. */
    @Override
    public void handleDesktopUserAgent(String userAgent) {
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.getSettings() != null && !TextUtils.isEmpty(userAgent)) {
            tab.getSettings().setUserAgentString(userAgent);
            tab.reload();
        }
    }

    @Override
    public String escapeJs(String text) {
        return TextEncoder.escape(text);
    }

    @Override
    public String escapeStyle(String css) {
        return TextEncoder.escape(css);
    }

    // ---- menus and screens

    /** A menu of another view is about to open: the page's text selection is let go. */
    @Override
    public void prepareContextMenu() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void setLongPressUrl(String url) {
        longPressUrl = url;
    }

    // ---- OnSelectItemListener: the long-press menu of a page's picture or link

    @Override
    public void onImageSelected(int x, int y, int type, String url) {
        int[] items = {R.string.newpageopen, R.string.backopen, R.string.copy_url, R.string.savelocal,
                R.string.blockdom, R.string.search_by_image};
        // a picture on this device (file:///..., what SearchEngineClient.uploadFile reads) is also searched by
        // image: ImageUploader uploads it and the search page opens in a new tab
        showSelectMenu(url, "image", url.startsWith("file:///") ? items : Arrays.copyOf(items, 5));
    }

    @Override
    public void onAnchorSelected(int x, int y, int type, String url) {
        showSelectMenu(url, "link", new int[]{R.string.newpageopen, R.string.backopen, R.string.copy_url,
                R.string.Main_MenuShareLinkUrl, R.string.yulan, R.string.blockdom});
    }

    /** The app's entries, then those of the extensions, which hear the address and its kind. */
    private void showSelectMenu(String url, String kind, int[] items) {
        prepareContextMenu();
        setLongPressUrl(url);
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = getString(items[i]);
        }
        BottomMenu.show(this, MyUtils.appendPlugMenuTitles(titles, plugMenuBeans), (text, index) -> {
            if (index >= items.length) {
                GeekThreadPools.executeWithGeekThreadPool(new PluginMenuClickRunnable(this, index - items.length,
                        longPressUrl, kind));
            } else if (items[index] == R.string.newpageopen || items[index] == R.string.backopen) {
                openInNewTab(null, items[index] == R.string.backopen, true, longPressUrl);
            } else if (items[index] == R.string.copy_url) {
                DialogUtils.copyToClipboard(this, longPressUrl, getString(R.string.copysuccess));
            } else if (items[index] == R.string.savelocal) {
                downloadTo(longPressUrl, FileUtils.guessFileName(longPressUrl, null, null),
                        FileUtils.getDownloadPath(), "", "", currentUrl);
            } else if (items[index] == R.string.search_by_image) {
                ImageUploader.getInstance().withActivity(this).uploadImage(longPressUrl,
                        found -> runOnUiThread(() -> openInNewTab(found)));
            } else if (items[index] == R.string.Main_MenuShareLinkUrl) {
                shareContent(this, "", "", longPressUrl);
            } else if (items[index] == R.string.blockdom) {
                // the element picker, on the element the press touched
                if (touchedDomBean != null) {
                    if (domBlockPopup == null) {
                        domBlockPopup = new DomBlockPopup(this, rootLayout);
                    }
                    domBlockPopup.show();
                }
            } else {
                new SniffPreview(this).showPreview(longPressUrl);
            }
        });
    }

    @Override
    public void shareContent(Context context, String title, String text, String url) {
        DialogUtils.shareText(this, title, TextUtils.isEmpty(text) ? url : text + "\n" + url);
    }

    @Override
    public void sharePage() {
        WebContainer tab = getCurrentWebView();
        shareContent(this, tab == null ? "" : tab.getTitle(), "", currentUrl);
    }

    public void share() {
        sharePage();
    }

    @Override
    public void addSubscription(JSONObject subscription, String token) {
        DingyueBean bean = BrowserSettings.getInstance().getGson().fromJson(subscription.toString(), DingyueBean.class);
        DingyueDao.saveDingyue(bean);
        ToastUtils.showShortToastText(this, bean.getTitle());
    }

    /** The current page goes on the home page (and the bookmarks). */
    @Override
    public void addLauncherIcon() {
        WebContainer tab = getCurrentWebView();
        if (tab == null || !tab.checkIsWeb()) {
            ToastUtils.showShortToastText(this, getString(R.string.please_go_web));
            return;
        }
        HistoryDao.addBookmark(tab.getTitle(), currentUrl);
        EventBus.getDefault().post(new UpdateGridFirstEvent());
        ToastUtils.showShortToastText(this, getString(R.string.addsuccess));
    }

    @Override
    public void showMenu() {
        reside.show();
    }

    @Override
    public void openSettings() {
        ActivityLauncher.openSettle(this);
    }

    @Override
    public void openHistory() {
        startScreen("com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity", 1);
    }

    @Override
    public void openDownloads() {
        startActivity(new Intent(this, DownloadedActivity.class));
    }

    @Override
    public void openBookmarks() {
        startScreen("com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity", -1);
    }

    @Override
    public void quitApp() {
        exitBrowser();
        BaseApplication.getInstance().exit();
    }

    /** Before the app ends: the tabs are saved and the extensions' pages let go. */
    public void onQuit() {
        tabManager.saveTabs();
        VellaNexCrxUtil.getInstance().destroyAll();
    }

    /** The tab panel: cards with the tabs' pictures, or the list (the tab style setting). */
    public void showWindows() {
        if (SharedPrefs.getBoolean("drwpic", true)) {
            com.norvanex.modulefunc.search.TabPreviewDialog.getInstance(this).refresh();
            return;
        }
        new TabSwitcherPopup(this, tabManager.getTabs(), getCurrentWebView(), rootLayout).show();
    }

    /** The tool button of a tab row: new tab, close all tabs, no-trace mode. */
    public void showTabToolMenu() {
        String[] items = {getString(R.string.new_tab), getString(R.string.close_all_tabs),
                getString(BaseApplication.getInstance().getIgnoreMode() == 0 ? R.string.innotrace : R.string.innotrace2)};
        BottomMenu.show(this, items, (text, index) -> {
            if (index == 0) {
                tabController.newTab(HOME_PAGE);
            } else if (index == 1) {
                tabController.closeAllTabs();
            } else {
                setNoTraceMode(BaseApplication.getInstance().getIgnoreMode() == 0 ? 1 : 0);
            }
        });
    }

    /** Adds the current page to the bookmarks, or removes it when it is there. */
    public void toggleBookmark() {
        if (TextUtils.isEmpty(currentUrl) || isHome(currentUrl)) {
            ToastUtils.showShortToastText(this, getString(R.string.please_go_web));
        } else if (HistoryDao.existsBookmarkUrl(currentUrl)) {
            HistoryDao.deleteBookmarksByUrl(currentUrl);
            ToastUtils.showShortToastText(this, getString(R.string.cancle_collect));
        } else {
            WebContainer tab = getCurrentWebView();
            HistoryDao.addBookmark(tab == null ? currentUrl : tab.getTitle(), currentUrl);
            ToastUtils.showShortToastText(this, getString(R.string.addsuccess));
        }
    }

    public void toggleCollect() {
        toggleBookmark();
        reside.refreshUserInfo();
    }

    /** The desktop user agent ("ua_s" 1) on or off for all pages. */
    public void togglePcMode() {
        boolean desktop = "1".equals(SettingsStore.getString("ua_s", "0").trim());
        SettingsStore.putString("ua_s", desktop ? "0" : "1");
        tabController.setUserAgent(desktop ? BrowserSettings.getInstance().getDefaultUa() + AppConstants.USER_AGENT_SUFFIX
                : DESKTOP_UA);
        reload();
    }

    /** Night mode on or off for the app and the pages. */
    public void switchNightMode() {
        boolean night = !BaseApplication.getInstance().isNightMode();
        BaseApplication.getInstance().setNightMode(night);
        setNightMode(night);
        applyLook();
        reloadHomePage();
    }

    public void searchInPage() {
        showFindInPage();
    }

    public void showFindInPage() {
        FindInPageBar.getInstance(this).show(new FindInPageBar.FindCallback() {
            @Override
            public void dismiss() {
                FindInPageBar.getInstance(HomeActivity.this).close();
            }

            @Override
            public void last() {
                WebContainer tab = getCurrentWebView();
                if (tab != null) {
                    tab.findNext(false);
                }
            }

            @Override
            public void next() {
                WebContainer tab = getCurrentWebView();
                if (tab != null) {
                    tab.findNext(true);
                }
            }

            @Override
            public void onOpen() {
            }
        });
    }

    public void showPageSource() {
        evaluatePageText("document.documentElement.outerHTML", this::handlePageSource);
    }

    public void showPageSettings() {
        openSettings();
    }

    public void openReadShelf() {
        startScreen("com.norvanex.moduleuser.ui.activitys.ReadShelfActivity", -1);
    }

    /** The page's main text on a plain reading background. */
    public void openReadMode() {
        loadJs(MyUtils.buildReadModeScript(0, 1, "0", ""));
        // a page read in reading mode goes on the reading shelf
        if (!isHome(currentUrl)) {
            com.norvanex.moduleuser.ui.activitys.ReadShelfActivity.addBook(TextUtils.isEmpty(pageTitle) ? currentUrl : pageTitle, currentUrl);
        }
    }

    /** The quick-site page in a dialog. */
    public void openQuickActions() {
        if (webGridDialog == null) {
            webGridDialog = new WebGridDialog(this);
        }
        webGridDialog.show();
    }

    /** Keeps the screen on or lets it sleep, with a bubble while it is kept on. */
    public ScreenOnHelper getScreenOnHelper() {
        return context -> tabController.toggleAlwaysLight(context);
    }

    /** A slider for the brightness of this window. */
    public BrightnessHelper getBrightnessHelper() {
        return context -> {
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            float current = getWindow().getAttributes().screenBrightness;
            bar.setProgress(current < 0 ? 50 : (int) (current * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.screenBrightness = Math.max(progress, 5) / 100f;
                    getWindow().setAttributes(params);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            new android.app.AlertDialog.Builder(context).setTitle(R.string.screen_bright).setView(bar)
                    .setPositiveButton(R.string.sure, null).show();
        };
    }

    public interface ScreenOnHelper {
        void toggle(Context context);
    }

    public interface BrightnessHelper {
        void showDialog(Context context);
    }

    // ---- ResideUtil.CallBack and ResideUtilImpl.CallBack: the drawer

    @Override
    public void onAvatarClick() {
        openAccount();
    }

    @Override
    public void onUserIconClick() {
        openAccount();
    }

    @Override
    public void onDrawerShow() {
        prepareContextMenu();
    }

    @Override
    public void onDrawerHide() {
    }

    @Override
    public void openPluginManager() {
        startScreen("com.norvanex.moduleuser.ui.activitys.SupportJSActivity", -1);
    }

    /** Asks the server for a newer version; a manual check also says when there is none. */
    @Override
    public void checkUpdate(boolean manual) {
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manual) {
            ToastUtils.showShortToastText(this, getString(R.string.update_checking));
        }
        NetApiClient.getInstance().fetchUpdateInfo(version, new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> MessageDialog.show(HomeActivity.this, getString(R.string.tip),
                                getString(R.string.update_found), getString(R.string.sure), getString(R.string.cancel))
                        .setOnOkButtonClickListener((dialog, v) -> {
                            openUrl(ApiUrls.clubUrl());
                            return false;
                        }));
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void savePdf() {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            PdfPrintHelper.getInstance(this).showPdfOptions(tab,
                    () -> ToastUtils.postToastEvent(getString(R.string.pdf_saved)));
        }
    }

    @Override
    public void translate() {
        translatePage();
    }

    @Override
    public void translatePage() {
        loadJs("javascript:" + WebScripts.GOOGLE_TRANSLATE_SCRIPT);
    }

    @Override
    public void viewSource() {
        showPageSource();
    }

    /** The selected words, or else the page's text, split into words to pick from. */
    @Override
    public void bigBang() {
        evaluatePageText("(window.getSelection().toString()||document.body.innerText).substring(0,2000)",
                text -> ActivityLauncher.startBigBang(this, text));
    }

    @Override
    public void readAloud() {
        evaluatePageText("document.body.innerText", this::playVoice);
    }

    /** Scrolls the page a step every three seconds until called again. */
    @Override
    public void autoPage() {
        if (autoPageTask != null) {
            uiHandler.removeCallbacks(autoPageTask);
            autoPageTask = null;
            return;
        }
        autoPageTask = new Runnable() {
            @Override
            public void run() {
                pageScroll(3);
                uiHandler.postDelayed(this, 3000);
            }
        };
        uiHandler.postDelayed(autoPageTask, 3000);
    }

    /** The page's inputs are collected and offered for saving (JSInterface.rememberAll). */
    @Override
    public void saveInputs() {
        loadJs("javascript:(function(){var a=[];var i=document.querySelectorAll('input');"
                + "for(var k=0;k<i.length;k++){a.push(i[k].value)}"
                + "JSInterface.rememberAll(location.href,JSON.stringify(a));})()");
    }

    @Override
    public void onSavePassClick() {
        saveInputs();
    }

    /** The menus added by extensions and scripts, else the page tools. */
    @Override
    public void showMoreTools() {
        if (plugMenuBeans.isEmpty()) {
            ToolDialogs.showTools(this);
            return;
        }
        String[] titles = MyUtils.appendPlugMenuTitles(new String[0], plugMenuBeans);
        BottomMenu.show(this, titles, (text, index) -> com.geek.thread.GeekThreadPools.executeWithGeekThreadPool(
                new PluginMenuClickRunnable(this, index, currentUrl, "page")));
    }

    @Override
    public void toggleFullscreen() {
        boolean full = !BrowserSettings.getInstance().isFullScreen();
        BrowserSettings.getInstance().setFullScreenMode(full, true);
        setFullScreen(full);
    }

    @Override
    public void openPrivateSpace() {
        setNoTraceMode(BaseApplication.getInstance().getIgnoreMode() == 0 ? 2 : 0);
    }

    // ---- LoginScreenUtil.CallBack

    @Override
    public void onLoginSuccess(String value) {
        reside.refreshUserInfo();
        ToastUtils.showShortToastText(this, getString(R.string.login_success));
    }

    @Override
    public void onDialogDismissed() {
        reside.refreshUserInfo();
    }

    // ---- BottomControllerCallback: the bottom bar

    @Override
    public void onSettleClick() {
        goBack();
    }

    @Override
    public void onBackClick() {
        goBack();
    }

    @Override
    public void onBackLongClick() {
        openHistory();
    }

    @Override
    public void onForwardClick() {
        goForward();
    }

    @Override
    public void onSwipeLeft() {
        goBack();
    }

    @Override
    public void onSwipeRight() {
        goForward();
    }

    @Override
    public void onSwipeUp() {
        reload();
    }

    @Override
    public void onBookClick() {
        openBookmarks();
    }

    @Override
    public void onBookSettleClick() {
        openBookmarks();
    }

    @Override
    public void onVideoClick() {
        new SniffVideoPanel(this).show();
    }

    @Override
    public void onVideoSettleClick() {
        new SniffVideoPanel(this).show();
    }

    @Override
    public void onMenuClick() {
        reside.show();
    }

    /** A tap on the address: the search screen. */
    @Override
    public void onHomeClick() {
        showSearch();
    }

    /** The address keeps its text: a long press copies it. */
    @Override
    public void onHomeLongClick() {
        DialogUtils.copyToClipboard(this, currentUrl, getString(R.string.copyok));
    }

    @Override
    public void onHomeIconClick() {
        // the voice icon starts voice input; a site's or search engine's icon opens the site drawer
        if ("yuyin".equals(siteIcon)) {
            showVoiceSearch();
        } else {
            com.norvanex.modulefunc.safe.SafeUtil.getInstance(this).showWithTitle(pageTitle);
        }
    }

    @Override
    public void onHomeIconLongClick() {
        QrScanHelper.startQrScan(this);
    }

    @Override
    public void onNewTabClick() {
        showWindows();
    }

    @Override
    public void onNewTabLongClick() {
        tabController.newTab(HOME_PAGE);
    }

    @Override
    public void onSearchClick() {
        goHome();
    }

    @Override
    public void onSearchLongClick() {
        showSearch();
    }

    // ---- WebViewController

    @Override
    public void setOrientation(int ori) {
        setRequestedOrientation(ori);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        setFullScreen(fullscreen);
    }

    @Override
    public void setDownloadEnabled(String url, boolean enable) {
        PowerDao.saveOrUpdate(UrlUtils.getHost(url), "", PowerDao.COLUMN_DOWNLOAD, enable ? 0 : 1);
    }

    /** The tab shown in front: its page is the one the address and settings refer to. */
    @Override
    public void setSettingsListener(WebContainer view) {
        setUrlState(view.getUrl());
    }

    /** A page came back to the front and reports its address. */
    @Override
    public void shareUrl(String url) {
        showUrl(url, false);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) getWindow().getDecorView()).removeView(customView);
        customView = null;
        setFullScreen(false);
        setRequestedOrientation(orientationBeforeCustomView);
        WebChromeCallback.FullscreenCallback callback = customViewCallback;
        customViewCallback = null;
        callback.onCustomViewHidden();
        // the page view taken out for full screen may not have found its way back
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.getParent() == null) {
            showTabView(tab);
        }
    }

    @Override
    public void hideSearchBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void disableScroll() {
        BrowserSettings.getInstance().setScrollEnabled(false, false);
    }

    @Override
    public void setNightMode(boolean enabled) {
        for (WebContainer tab : tabManager.getTabs()) {
            tab.setDayOrNight(!enabled);
        }
    }

    @Override
    public void saveUrl(String title) {
        HistoryDao.addBookmark(title, currentUrl);
    }

    @Override
    public void copyUrl(String url) {
        DialogUtils.copyToClipboard(this, url, url);
    }

    @Override
    public void clearCache() {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.clearCache(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void reset() {
        onProgressChanged(100);
        setPageTitle("");
    }

    /** The home view reports its title this way when it comes to the front. */
    @Override
    public void addBookmark(String title) {
        setPageTitle(title);
    }

    @Override
    public void showDialog(String title, String msg) {
        MessageDialog.show(this, title, msg);
    }

    @Override
    public void saveFile(String url, String suggestedFilename, String mimeType) {
        downloadTo(url, suggestedFilename, FileUtils.getDownloadPath(), "", "", currentUrl);
    }

    @Override
    public void resume() {
        tabManager.resumeAll(this);
    }

    @Override
    public void pauseAll() {
        tabManager.pauseOthers();
    }

    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /** The page's cookies are written to storage. */
    @Override
    public void saveCookie(String url, String title) {
        android.webkit.CookieManager.getInstance().flush();
    }

    /** The item carries no page data; visits are recorded by the page client. */
    @Override
    public void addHistory(HistoryItem historItem) {
    }

    @Override
    public TabsManager getWebSettings() {
        return tabManager;
    }

    @Override
    public void closeTab() {
        tabController.closeTab(tabManager.getCurrentIndex());
    }

    @Override
    public void closeTab(int position) {
        tabController.closeTab(position);
    }

    /** Saves the open pages and closes the screen; the caller ends the process. */
    @Override
    public void exitBrowser() {
        tabManager.saveTabs();
        finish();
    }

    @Override
    public void onHomePageOpened(String url) {
        showHome();
    }

    /** Any tab, also one opened in the background, reports here; the address follows the current tab. */
    @Override
    public void onLoadUrl(String url) {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            setUrlState(tab.getUrl());
        }
    }

    /** Called from a pool thread once a page of the current tab is shown. */
    @Override
    public void onUrlChanged(String url) {
        setUrlState(url);
        new UrlChangeRunnable(this, url, pageTitle).run();
    }

    @Override
    public void updatePageInfo(String title, String url, String realUrl) {
        setUrlState(url);
        setPageTitle(title);
    }

    @Override
    public void setStatusText(String text) {
        if (!TextUtils.isEmpty(text)) {
            setPageTitle(text);
        }
    }

    @Override
    public void setTitleText(String title) {
        setPageTitle(title);
    }

    @Override
    public void hideMenu() {
        reside.dismiss();
    }

    @Override
    public void setOpenInBackground(boolean background) {
        openInBackground = background;
    }

    @Override
    public void showVideoView(View view, WebChromeCallback.FullscreenCallback callback, String title,
                              boolean isLandScape) {
        showCustomView(view, callback, title, isLandScape);
    }

    @Override
    public void showCustomView(View view, WebChromeCallback.FullscreenCallback callback) {
        showCustomView(view, callback, null, false);
    }

    /** The tab panel closed: the current tab is shown again. */
    @Override
    public void refresh() {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            showTabView(tab);
        }
    }

    @Override
    public void setZoomLevel(int zoom) {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.setTextZoom(zoom);
        }
    }

    @Override
    public String getUserAgent(String action) {
        return BrowserSettings.getInstance().getUserAgent();
    }

    @Override
    public boolean isLoading() {
        WebContainer tab = getCurrentWebView();
        return tab != null && tab.isLoading();
    }

    @Override
    public void loadUrl(String url) {
        tabController.loadUrl(url);
    }

    private void loadJs(String script) {
        WebContainer tab = getCurrentWebView();
        if (tab != null) {
            tab.loadJs(script);
        }
    }

    // ---- BrowserActivity

    @Override
    public void addJsScript(JSFromNetBean script) {
        if (BrowserSettings.getInstance().findJsByMd5(script.getMd5()) == null) {
            BrowserSettings.getInstance().addJs(script);
        }
    }

    // ---- contract.BrowserView, as TabController drives it

    @Override
    public void updateCount(int count) {
        if (bottomBar != null) {
            bottomBar.setNewTabButtonNumber(count, 2);
        }
    }

    @Override
    public void updateSelection(int index) {
        syncCurrentTab();
        if (tabHeader != null) {
            tabHeader.selectTab();
        }
    }

    @Override
    public void onTabsChanged() {
        updateCount(tabManager.size());
    }

    @Override
    public void onTabCreated() {
        updateCount(tabManager.size());
        if (tabHeader != null) {
            tabHeader.addTab();
        }
    }

    @Override
    public void showTabView(WebContainer tab) {
        View view = tab.getView();
        // a tab in the floating window stays there until it is closed
        if (view.getParent() != rootContainer && !tab.isTinyScreen()) {
            rootContainer.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rootContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // the tab is shown before TabManager selects it
        webView = mWebView = currentWebView = mWebContainer = webContainer = tab;
        tab.onResume();
        tab.resume();
        updateTitle(tab.getTitle(), tab.getUrl());
        showHomePage(tab.checkIsHomePage() || isHome(tab.getUrl()));
        onProgressChanged(tab.isLoading() ? tab.getProgress() : 100);
    }

    @Override
    public void removeTabView(int index) {
        WebContainer tab = getCurrentWebView();
        for (int i = rootContainer.getChildCount() - 1; i >= 0; i--) {
            if (tab == null || rootContainer.getChildAt(i) != tab.getView()) {
                rootContainer.removeViewAt(i);
            }
        }
        syncCurrentTab();
        updateCount(tabManager.size());
    }

    /** The only tab was emptied: it shows the home page again. */
    @Override
    public void clearView() {
        goHome();
    }

    @Override
    public void hideContent() {
        rootContainer.removeAllViews();
    }

    @Override
    public void showEmpty() {
        tabController.newTab(HOME_PAGE);
    }

    @Override
    public void showHome() {
        setUrlState(HOME_PAGE);
        setPageTitle(getString(R.string.homepage));
        onProgressChanged(100);
        showHomePage(true);
    }

    @Override
    public void showUrl(String url, boolean force) {
        if (isHome(url)) {
            showHome();
        } else if (!TextUtils.isEmpty(url)) {
            setUrlState(url);
            setPageTitle(url);
            showHomePage(false);
        }
    }

    @Override
    public void setGatewayUrl(String url) {
        setUrlState(url);
    }

    @Override
    public void beforeLoad() {
        onProgressChanged(0);
    }

    /**
     * Addresses of other apps (weixin://, intent:, tel: …) are not loaded: after the user agrees
     * they go to the app.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "javascript":
            case "data":
            case "blob":
            case "content":
            case "yjsearch":
                return false;
            default:
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                runOnUiThread(new OpenAppPromptTask(this, intent, url));
                return true;
        }
    }

    /** A "yjshare:" link carries text to share. */
    @Override
    public void openShare(String shareUrl) {
        DialogUtils.shareText(this, getString(R.string.open), shareUrl.substring(shareUrl.indexOf("yjshare:") + 8));
    }

    @Override
    public int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight(this);
    }

    // ---- JsBridge.BridgeHost; the page calls behind each are named (JS name)

    /** sysaddMenu: a menu entry (PlugMenuBean JSON) a script adds; hash keeps it single. */
    @Override
    public void hostFunction(String name, String funcname) {
        try {
            addPlugMenu(name, funcname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** touedDom: the element the user picked; its blocking rule is offered. */
    @Override
    public void hostRunHook(String json) {
        runOnUiThread(() -> {
            try {
                touchedDomBean = BrowserSettings.getInstance().getGson().fromJson(json, DomRuleBean.class);
            } catch (Exception e) {
                return;
            }
            // the page reports every touched element; the picker shows it once started
            if (domBlockPopup != null && domBlockPopup.isShowing()) {
                domBlockPopup.updateInfo();
            }
        });
    }

    /** qqLogin: the login dialog. */
    @Override
    public void hostNavigate() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
    }

    /** getLoginKey: the user's key, given only to the browser's own sites. */
    @Override
    public String hostGetAgent() {
        UserMsgBean user = UserUtil.loadLoginUser();
        return user != null && WebPageUtils.isUrlWhitelisted(currentUrl) ? user.getMkey() : "";
    }

    /**
     * sysonSubmitData: a page's submitted log-in form (its fields as JSON) is kept, once asked,
     * encrypted under the page's host and path, where the bridge's sysloadFormData fills it from.
     */
    @Override
    public void hostSubscribeSource(String url, String form) {
        String page = UrlUtils.getHostAndPath(url);
        String md5 = com.norvanex.modulebase.file.Md5Utils.md5(form);
        com.example.moduledatabase.sql.model.AccountBean saved = com.example.moduledatabase.dao.AccountDao.findByHost(page);
        if (saved != null && TextUtils.equals(saved.getMd5(), md5)) {
            return;
        }
        MessageDialog.show(this, getString(R.string.tip), getString(saved == null ? R.string.savepassmsg : R.string.updatepassmsg),
                getString(R.string.sure), getString(R.string.cancel))
                .setOnOkButtonClickListener((dialog, v) -> {
                    String detail = new com.norvanex.modulebase.file.CryptoUtils(page + "KEY_SUFFIX_PLACEHOLDER").encrypt(form);
                    com.example.moduledatabase.dao.AccountDao.save(new com.example.moduledatabase.sql.model.AccountBean(0, detail, page, "",
                            System.currentTimeMillis() + "", md5));
                    return false;
                });
    }

    /** saveLogin: the bridge has stored the rules. */
    @Override
    public void hostSaveRule(String json) {
    }

    /** getSomeThing: no host values are given to extensions. */
    @Override
    public String evaluateHostScript(String script, String callback) {
        return "";
    }

    /** readPic: the page's pictures are listed by the sniffer. */
    @Override
    public void hostRunAction() {
        runOnUiThread(this::sniffResources);
    }

    /** callback: the title of a full-screen page. */
    @Override
    public void hostFullscreenTitle(String title) {
        runOnUiThread(() -> setPageTitle(title));
    }

    /** copytext: the text goes to the clipboard. */
    @Override
    public void openPageWithTitle(String script, String title) {
        DialogUtils.copyToClipboard(this, script, title);
    }

    /** gettxTvTitle: a video address with its title plays in the app's player. */
    @Override
    public void hostOpenResource(String url, String label) {
        playVideo(this, url, label);
    }

    @Override
    public void hostOpenLink(String url) {
        openInNewTab(url);
    }

    /** getDom: the page's element text is read aloud. */
    @Override
    public void hostRecordText(String text) {
        playVoice(text);
    }

    /** sysOnlongClick and friends: a link or image was long-pressed. */
    @Override
    public void hostAddonAction(String name, int mode, String text) {
        setLongPressUrl(name);
    }

    /** sysnotifyVideoTimeUpdate: the page's own player reports its position. */
    @Override
    public void hostProgress(long current, long duration) {
    }

    /** The answer to the outside-link prompt. */
    @Override
    public void hostNotifyTab(String tag, int state, String value) {
        tabController.handleActionTag(tag, state, value);
    }

    /** addhtml: page HTML is shown as the page source. */
    @Override
    public void hostDetailText(String text) {
        runOnUiThread(() -> handlePageSource(text));
    }

    /** copycallback: the copied text is confirmed. */
    @Override
    public void hostTitle(String text) {
        runOnUiThread(() -> ToastUtils.showShortToastText(this, getString(R.string.copyok)));
    }

    /** addBookMark: the bookmarks a page hands over (a JSON list) are imported. */
    @Override
    public void hostShowText(String text) {
        BookMarksUtil.importBookmarks(currentUrl, text, this);
    }

    /** sysonSelectTextChange: the page's selection changed. */
    @Override
    public void hostInputChanged(String name, String value) {
    }

    /** syssendLongPress: where the page was pressed, for selecting text there. */
    @Override
    public void setHostSize(int width, int height) {
        tabController.setSelectionPoint(width, height);
    }

    /** goSearch: the words are searched. */
    @Override
    public void hostToast(String text) {
        runOnUiThread(() -> openUrl(text));
    }

    /** doLoginKey: without a logged-in user the login opens; the page then reads the key. */
    @Override
    public void hostSync() {
        if (UserUtil.loadLoginUser() == null) {
            hostNavigate();
        }
    }

    @Override
    public String hostCurrentUrl() {
        return currentUrl;
    }
}
