package browser.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.dao.DingyueDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.moduledatabase.sql.model.HistoryItem;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.user.UserUtil;
import com.example.modulewebExposed.contract.BrowserView;
import com.example.modulewebExposed.host.TabControllerOwner;
import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.jsbridge.WebViewPool;
import com.example.modulewebExposed.tabs.TabController;
import com.example.modulewebExposed.tabs.TabManager;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.StatusBarUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.sniffer.resource.WebResourceAdapter;
import com.norvanex.modulefunc.activity.BrowserActivity;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.player.PlayerType;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.VideoSniffHandler;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.webcontainer.WebVideoControl;
import com.norvanex.modulewebbase.webview.WebChromeCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import custom.VideoSniffer;
import lib.text.codec.util.TextEncoder;

/**
 * The main screen: it owns the tabs (TabManager driven by TabController), shows the current tab in
 * rootContainer, and is the host the web views, tab code and JS bridge call back into. The title
 * bar shows the current page's title and loading progress; a tap on it asks for an address.
 */
public class HomeActivity extends AppCompatActivity implements BrowserHost, WebViewController,
        BrowserActivity, BrowserView, TabControllerOwner, JsBridge.BridgeHost {

    private static final String HOME_PAGE = "file:///android_asset/pages/homepage.html";
    private static final int REQUEST_VOICE = 7001;

    public FrameLayout rootContainer;
    private ViewGroup rootLayout;
    private View titleBar;
    private TextView titleView;
    private ProgressBar progressBar;

    private TabManager tabManager;
    private TabController tabController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> snapshots = Collections.synchronizedMap(new HashMap<>());
    private VideoSniffer videoSniffer;
    private TextToSpeech textToSpeech;
    private ActionMode actionMode;

    /** Read from page threads (request interception), so kept in a field rather than asked of the tab. */
    private volatile String currentUrl = "";
    /** The link or image the user long-pressed last; the main-screen context menus read it. */
    private String longPressUrl;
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
        titleBar = findViewById(R.id.homeTitleBar);
        titleView = findViewById(R.id.homeTitle);
        progressBar = findViewById(R.id.homeProgress);
        titleView.setOnClickListener(v -> showSearch());

        // The pool keeps this activity as the context of every tab, so it must exist before any tab.
        WebViewPool.getInstance(this);
        tabManager = new TabManager();
        tabController = new TabController(this);
        // Called with the tab to show (or null after a restore): the last tab is the new one.
        tabManager.openStartTab(this, null, tab -> tabController.switchToTab(tabManager.last()));
        tabController.handleIntent(getIntent(), this);
        EventBus.getDefault().register(this);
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
    }

    @Override
    protected void onPause() {
        tabManager.saveTabs();
        tabManager.pauseOthers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        tabManager.clearTabs();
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
        WebContainer tab = getCurrentWebView();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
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

    /**
     * Tab and page requests posted by the tab panels, bars, bookmarks and pages. Most are posted
     * sticky so the request survives until this screen is there; each is removed once handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHomeActivityEvent(HomeActivityEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        String msg = event.getMsg();
        switch (event.getType()) {
            case TOURL:
                openUrl(msg);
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
            default:
                // the other requests belong to the main-screen step
                break;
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

    private void setPageTitle(String text) {
        titleView.setText(text);
    }

    /** Starts a screen of a later module by its class name; index picks its page when not -1. */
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

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public String getCurrentHost() {
        return UrlUtils.getHost(currentUrl);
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
        return handler;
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

    /** Asks for an address or search words; the search panel of the main-screen step replaces this. */
    @Override
    public void showSearch() {
        InputDialog.show(this, getString(R.string.home_address_hint), "")
                .setInputText(currentUrl.startsWith("http") ? currentUrl : "")
                .setOkButton(getString(R.string.open), (dialog, v, input) -> {
                    if (!TextUtils.isEmpty(input)) {
                        openUrl(input);
                    }
                    return false;
                });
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

    // ---- downloads and media: the downloader of the main-screen step takes ARIADOWNLOAD

    @Override
    public void startDownload(String url, String userAgent, String contentDisposition, String mimetype,
                              long contentLength, String cookie, String referer) {
        String name = FileUtils.guessFileName(url, contentDisposition, mimetype);
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, url,
                FileUtils.getDownloadPath() + File.separator + name));
    }

    @Override
    public void startDownloadToFolder(String folder, String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength, String cookie) {
        String name = FileUtils.guessFileName(url, contentDisposition, mimetype);
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, url,
                FileUtils.getDownloadPath(folder) + File.separator + name));
    }

    /**
     * Media the page's own player or a parse page hands over plays in the app's player. Sniffed
     * and script-tagged resources go to the sniff list of the main-screen step.
     */
    @Override
    public void openResource(String url, boolean background, Map<String, String> headers, ResourceKind kind,
                             WebResourceAdapter adapter) {
        if (kind == ResourceKind.BROWSERSURE || kind == ResourceKind.JIEXI) {
            WebContainer tab = getCurrentWebView();
            playVideo(this, url, tab == null ? "" : tab.getTitle());
        }
    }

    @Override
    public void onMediaDetected(String url, String mimeType) {
        ActivityLauncher.openVideoPlayer(this, url, FileUtils.guessFileName(url, null, mimeType));
    }

    /** The sniffer starts over and the page loads again so its requests pass the sniffer. */
    @Override
    public void startSniff(String url) {
        getVideoSniffer().reset();
        reload();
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
            currentUrl = url;
            onProgressChanged(0);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (isCurrentPage(url)) {
            currentUrl = url;
            onProgressChanged(100);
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
            currentUrl = url;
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

    /** Extension background pages come with the main-screen step; until then nothing is blocked. */
    @Override
    public boolean runCrxBeforeRequest(String js, String url) {
        return true;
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

    @Override
    public void shareContent(Context context, String title, String text, String url) {
        DialogUtils.shareText(this, title, TextUtils.isEmpty(text) ? url : text + "\n" + url);
    }

    @Override
    public void sharePage() {
        WebContainer tab = getCurrentWebView();
        shareContent(this, tab == null ? "" : tab.getTitle(), "", currentUrl);
    }

    @Override
    public void addSubscription(JSONObject subscription, String token) {
        DingyueBean bean = BrowserSettings.getInstance().getGson().fromJson(subscription.toString(), DingyueBean.class);
        DingyueDao.saveDingyue(bean);
        ToastUtils.showShortToastText(this, bean.getTitle());
    }

    /** The add-icon dialog belongs to the home-page step (LauncherIconManager). */
    @Override
    public void addLauncherIcon() {
    }

    /** The page-tools drawer of the main-screen step takes this request. */
    @Override
    public void showMenu() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));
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
        startScreen("browser.ui.activities.DownloadedActivity", -1);
    }

    @Override
    public void openBookmarks() {
        startScreen("com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity", -1);
    }

    @Override
    public void quitApp() {
        exitBrowser();
        com.norvanex.modulefunc.activitys.BaseApplication.getInstance2().exit();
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
        if (!TextUtils.isEmpty(view.getUrl())) {
            currentUrl = view.getUrl();
        }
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
        startDownload(url, "", "attachment; filename=\"" + suggestedFilename + "\"", mimeType, 0, "", currentUrl);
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
        if (tab != null && !TextUtils.isEmpty(tab.getUrl())) {
            currentUrl = tab.getUrl();
        }
    }

    @Override
    public void onUrlChanged(String url) {
        currentUrl = url;
        BaseApplication.getInstance().setCurrentUrl(url);
    }

    @Override
    public void updatePageInfo(String title, String url, String realUrl) {
        currentUrl = url;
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
        closeOptionsMenu();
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

    // ---- BrowserActivity

    @Override
    public void addJsScript(JSFromNetBean script) {
        if (BrowserSettings.getInstance().findJsByMd5(script.getMd5()) == null) {
            BrowserSettings.getInstance().addJs(script);
        }
    }

    // ---- contract.BrowserView, as TabController drives it (the tab strip and counter come later)

    @Override
    public void updateCount(int count) {
    }

    @Override
    public void updateSelection(int index) {
    }

    @Override
    public void onTabsChanged() {
    }

    @Override
    public void onTabCreated() {
    }

    @Override
    public void showTabView(WebContainer tab) {
        View view = tab.getView();
        if (view.getParent() != rootContainer) {
            rootContainer.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rootContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tab.onResume();
        updateTitle(tab.getTitle(), tab.getUrl());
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
        currentUrl = HOME_PAGE;
        setPageTitle(getString(R.string.homepage));
        onProgressChanged(100);
    }

    @Override
    public void showUrl(String url, boolean force) {
        if (HOME_PAGE.equals(url)) {
            showHome();
        } else if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            setPageTitle(url);
        }
    }

    @Override
    public void setGatewayUrl(String url) {
        currentUrl = url;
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
                MessageDialog.show(this, getString(R.string.tip), getString(R.string.HomeActivity_if_openapp),
                                getString(R.string.open), getString(R.string.cancel))
                        .setOnOkButtonClickListener((dialog, v) -> {
                            UrlUtils.openUrl(url);
                            return false;
                        });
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

    /** sysaddMenu: plugin menu entries are listed by the drawer of the main-screen step. */
    @Override
    public void hostFunction(String name, String funcname) {
    }

    /** touedDom: the element-blocking popup of the main-screen step takes the touched element. */
    @Override
    public void hostRunHook(String json) {
    }

    /** qqLogin: the login dialog of the main-screen step opens on LOGIN. */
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

    @Override
    public void hostSubscribeSource(String json, String key) {
        try {
            addSubscription(new JSONObject(json), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** saveLogin: the bridge has stored the rules; the login step of the main screen uses them. */
    @Override
    public void hostSaveRule(String json) {
    }

    /** getSomeThing: extension values come with the main-screen step. */
    @Override
    public String evaluateHostScript(String script, String callback) {
        return "";
    }

    /** readPic: the picture viewer comes with the main-screen step. */
    @Override
    public void hostRunAction() {
    }

    /** callback: answered by the main-screen step. */
    @Override
    public void hostFullscreenTitle(String title) {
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

    /** getDom: the page's element text is used by the reading tools of the main-screen step. */
    @Override
    public void hostRecordText(String text) {
    }

    /** sysOnlongClick and friends: a link or image was long-pressed. */
    @Override
    public void hostAddonAction(String name, int mode, String text) {
        setLongPressUrl(name);
    }

    /** sysnotifyVideoTimeUpdate: the player history of the main-screen step records it. */
    @Override
    public void hostProgress(long current, long duration) {
    }

    /** The answer to the outside-link prompt. */
    @Override
    public void hostNotifyTab(String tag, int state, String value) {
        tabController.handleActionTag(tag, state, value);
    }

    /** addhtml: page HTML for the reading tools of the main-screen step. */
    @Override
    public void hostDetailText(String text) {
    }

    /** copycallback: answered by the copy prompt of the main-screen step. */
    @Override
    public void hostTitle(String text) {
    }

    /** addBookMark: the bookmark dialog of the main-screen step takes the page's details. */
    @Override
    public void hostShowText(String text) {
    }

    /** sysonSelectTextChange: the selection menu of the main-screen step uses it. */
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
        openUrl(text);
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
