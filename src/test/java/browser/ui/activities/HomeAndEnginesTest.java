package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.settings.enums.BottomStyle;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.DinaryBottom;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleplayer.activitys.VideoActivity;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.sysplayer.TCControllerFloat;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.player.PlayerType;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebsys.view.SysInerWebView;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import custom.YjWebView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The home screen's own settings reached from the start: light apps on the icon screen, the look
 * dialog's theme and navigation page, the guide's bottom-bar picker, the search engines of the
 * home search box, the drawer's core switch and the video player's modes. The product server is a
 * FileServer on 127.0.0.1: ApiUrls reads "lineght.api.base" when first loaded, and instrumenting its
 * package gives this class a sandbox of its own where that happens after the setting is made. The
 * analytics library the home search calls is instrumented too: its classes carry no stack maps,
 * which the JVM's verifier refuses unless Robolectric rewrites them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "com.umeng"})
public class HomeAndEnginesTest extends MainScreenTest {
    private static final String API_BASE = "lineght.api.base";
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String OTHER_PAGE = "http://other.test/c.html";
    private static final String VIDEO = "http://127.0.0.1:9/film.mp4";

    // ---- user 6: light apps

    @Test
    public void lightAppInstalledFromTheStripAndDeletedFromTheGridShowsAndHidesOnHome() throws Exception {
        startHome();
        String vip = home.getString(R.string.HomeActivity_vip);
        String video = home.getString(R.string.HomeActivity_video_lib);
        assertFalse(homeShows(vip));
        assertTrue(homeShows(video));
        // a long press on a home icon opens the icon screen; its strip offers what is not installed
        ((View) homeIcon(video).getParent()).performLongClick();
        DragActivity drag = openedSettled(DragActivity.class);
        RecyclerView strip = drag.findViewById(R.id.rv_light);
        assertEquals(1, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.civ_img).performClick();
        idle(0);
        press(ShadowDialog.getLatestDialog(), home.getString(android.R.string.ok));
        assertTrue(SettingsStore.isVipEnabled());
        assertEquals(0, strip.getAdapter().getItemCount());
        settle(100);
        assertTrue(homeShows(vip));

        // deleted in the grid, the video library goes back to the strip and off the home grid
        RecyclerView grid = drag.findViewById(R.id.dragGridView);
        grid.findViewHolderForAdapterPosition(indexOf(video)).itemView.findViewById(R.id.iv_delete).performClick();
        settle(100);
        assertFalse(SettingsStore.isVideoLibEnabled());
        assertEquals(1, strip.getAdapter().getItemCount());
        drag.findViewById(R.id.tv_finish).performClick();
        settle(100);
        assertFalse(homeShows(video));
        assertTrue(homeShows(vip));
    }

    // ---- user 7: look dialog and guide

    @Test
    public void lookDialogSetsTheAppThemeAndNavigationPageAndRestarts() throws Exception {
        startHome();
        openLookDialog();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_all);
        // the theme preset "flat" sets theme, home layout and bottom bar together
        tap(rows, 0);
        tap(lastMenu(), 0);
        assertEquals(ThemeStyle.FLAT.getState(), BaseApplication.getInstance().getThemeType());
        assertEquals(HomeStyle.QUARK.getState(), SettingsStore.getHomeTheme());
        assertEquals(BottomStyle.OLD.getState(), new BaseApplication().getBottomTheme());
        restart();

        // navigation page: the product server's page, then an address of the user's own
        tap(rows, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        assertEquals(ApiUrls.solightUrl(), SettingsStore.getNaviUrl());
        tap(rows, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        idle(0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("http://127.0.0.1/navi.html");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("http://127.0.0.1/navi.html", SettingsStore.getNaviUrl());
        restart();
    }

    @Test
    public void guideOffersOnlyTheBottomBarPicker() throws Exception {
        start(null);
        openedSettled(GuideActivity.class).findViewById(R.id.tv_bottom).performClick();
        idle(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, picker.findViewById(R.id.tv_inow).getVisibility());
        picker.findViewById(R.id.ll_3).performClick();
        idle(0);
        assertFalse(picker.isShowing());
        assertEquals(BottomStyle.DINARY.getState(), new BaseApplication().getBottomTheme());
        assertNotNull(find(home.findViewById(R.id.bottomContainer), DinaryBottom.class));
    }

    // ---- web 2: search engines

    @Test
    public void homeSearchBoxSearchesWithTheEngineChosenInItsMenu() throws Exception {
        startHome();
        SearchEngines engines = SearchEngines.getInstance(home);
        // the server's list replaces the built-in one
        for (int i = 0; i < 100 && !"Find".equals(engines.getEngines().get(0).getName()); i++) {
            Thread.sleep(50);
            drainPool();
        }
        home.findViewById(R.id.fl_left).performClick();
        ListView menu = lastMenu();
        assertEquals(3, menu.getAdapter().getCount());
        tap(menu, 1);
        assertEquals("http://look.test/?q=%s", SettingsStore.getSearchEngine());
        search("kotlin");
        assertEquals("http://look.test/?q=kotlin", loadedUrl());

        // an engine of the user's own, typed into the menu's last entry
        home.findViewById(R.id.fl_left).performClick();
        tap(lastMenu(), 2);
        Dialog input = ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Mine$http://mine.test/s?w=");
        press(input, home.getString(R.string.start_use));
        menu = lastMenu();
        assertEquals(4, menu.getAdapter().getCount());
        tap(menu, 2);
        search("rust");
        assertEquals("http://mine.test/s?w=rust", loadedUrl());
    }

    @Test
    public void homeSearchBoxOpensABareIpAddress() throws Exception {
        startHome();
        search("192.168.1.1");
        assertEquals("http://192.168.1.1", loadedUrl());
    }

    // ---- web: search suggestions from the server's settings

    @Test
    public void homeSearchBoxShowsTheSuggestionsOfTheServersSuggestSource() throws Exception {
        startHome();
        // the settings reply names the parse-site list and the suggestion source
        for (int i = 0; i < 100 && BrowserSettings.getInstance().getJiexiList() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("http://parse.test/?url=", BrowserSettings.getInstance().getJiexiList().get(0));
        EditText box = home.findViewById(R.id.homepage_tx);
        box.requestFocus();
        box.setText("kot");
        ListView list = home.findViewById(R.id.lv_suggest);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("kotlin tutorial", list.getAdapter().getItem(0));
        assertEquals("kotlin coroutines", list.getAdapter().getItem(1));
    }

    // ---- web 30: the drawer's core switch

    @Test
    public void drawerCoreSwitchReopensThePageOnTheOtherCoreAndBack() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(PAGE);
        switchCore();
        YjWebView tab = (YjWebView) home.getCurrentWebView();
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab.getCoreTag());
        assertTrue(tab.getCurrentView() instanceof SysInerWebView);
        assertTrue(SharedPrefs.getBoolean("core127.0.0.1", false));
        // another site's page opens on the UC core
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, OTHER_PAGE));
        idle(600);
        assertEquals(CoreType.UCWEBVIEW.getState(), home.getCurrentWebView().getCoreTag());

        // switched again, the first page goes back to the UC core and the site's choice is dropped
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "0"));
        idle(0);
        switchCore();
        assertEquals(CoreType.UCWEBVIEW.getState(), tab.getCoreTag());
        assertFalse(SharedPrefs.getBoolean("core127.0.0.1", true));
    }

    // ---- user 34: the video player

    @Test
    public void videoPlaysFullScreenInlineAndInTheFloatingWindow() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(PAGE);
        // the app's player opens in full screen; back leaves full screen and it plays on in the screen
        home.playVideo(VIDEO, PlayerType.MYPLAYER.getState());
        SuperPlayerView player = player();
        assertEquals(VIDEO, player.getUrl());
        assertNotEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
        assertTrue(player.isFullScreen());
        ((Activity) player.getContext()).onBackPressed();
        assertFalse(player.isFullScreen());
        assertFalse(((Activity) player.getContext()).isFinishing());

        // the floating window first asks for the overlay permission
        home.playVideo(VIDEO, PlayerType.SMALLPLAYER.getState());
        player = player();
        assertFalse(player.isTinyScreen());
        Intent ask = shadowOf((Activity) player.getContext()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        home.playVideo(VIDEO, PlayerType.SMALLPLAYER.getState());
        player = player();
        assertTrue(player.isTinyScreen());
        assertEquals(0, player.getChildCount());
        ShadowWindowManagerImpl windows = Shadow.extract(player.getContext().getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().stream().filter(v -> v instanceof TCControllerFloat).findFirst().orElse(null);
        assertNotNull(window);
        // closing the window puts the player back into its screen
        window.findViewById(R.id.player_float_close).performClick();
        assertFalse(player.isTinyScreen());
        assertEquals(1, player.getChildCount());
        assertFalse(windows.getViews().contains(window));
    }

    // ---- helpers

    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("engines").toFile();
        File list = new File(root, "api/Engine/list");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("[{'name':'Find','url':'http://find.test/s?k=%s','icon':''},"
                + "{'name':'Look','url':'http://look.test/?q=%s','icon':''}]").getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new FileServer(port, root).start();
        String server = "http://127.0.0.1:" + port;
        write(root, "api/Settle/index", "{'code':'ok','configUrl':'" + server + "/parse.txt','suggestData':'"
                + server + "/su?wd='}");
        write(root, "parse.txt", "http://parse.test/?url=");
        write(root, "su", "[\"kot\",[\"kotlin tutorial\",\"kotlin coroutines\"]]");
        System.setProperty(API_BASE, "http://127.0.0.1:" + port + "/api");
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void clearServer() {
        System.clearProperty(API_BASE);
    }

    /** The list of the bottom menu shown last. */
    private static ListView lastMenu() {
        idle(0);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** Types text into the home page's search box and sends it with the keyboard's search key. */
    private void search(String text) {
        EditText box = home.findViewById(R.id.homepage_tx);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(600);
    }

    private String loadedUrl() {
        View page = ((YjWebView) home.getCurrentWebView()).getCurrentView();
        return shadowOf(((com.uc.webview.export.WebView) page).getCoreView()).getLastLoadedUrl();
    }

    /** The core switch at the head of the side drawer, opened with the bottom bar's menu button. */
    private void switchCore() throws Exception {
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        settle(100);
        assertTrue(home.<FlowingDrawer>findViewById(R.id.drawerlayout).isMenuOpen());
        home.findViewById(R.id.ll_corechange).performClick();
        // the site is noted 800 ms later
        idle(900);
    }

    private void startHome() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
        settle(100);
        // the home grid takes its events a second after it is shown
        idle(1000);
    }

    private View homeIcon(String title) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(R.id.sc_app).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean homeShows(String title) {
        return homeIcon(title) != null;
    }

    /** As opened, once the main screen's pending work has run, and with the new screen settled. */
    private <T extends Activity> T openedSettled(Class<T> type) throws Exception {
        idle(0);
        T screen = opened(type);
        settle(100);
        return screen;
    }

    /** The video screen the main screen started last, and its player. */
    private SuperPlayerView player() throws Exception {
        VideoActivity screen = openedSettled(VideoActivity.class);
        return (SuperPlayerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void openLookDialog() throws Exception {
        home.findViewById(R.id.ib_menu).performClick();
        idle(1000);
        settle(100);
        ((GridView) home.findViewById(R.id.gv_fast)).performItemClick(null, 1, 1);
        idle(0);
    }

    /**
     * Confirms the "changed, restart" dialog: the program is started afresh. The list of open
     * screens the exit drops is given back for the screens the test builds next.
     */
    private void restart() throws Exception {
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent launch = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("cn.vellanex.MainActivity", launch.getComponent().getClassName());
        assertTrue(home.isFinishing());
        Field open = com.norvanex.modulebase.globalvariable.BaseApplication.class.getDeclaredField("activities");
        open.setAccessible(true);
        open.set(null, new ArrayList<>());
    }
}
