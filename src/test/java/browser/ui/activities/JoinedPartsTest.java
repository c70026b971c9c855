/*
 * Robolectric tests that reach main-screen parts through the screen the inherited start helper
 * opens, then act on it by posting HomeActivityEvents on the EventBus, dispatching touches and
 * clicks, or calling the page engine's client by hand. After each step the looper and background
 * pool are run so the result can be read back from the tab manager, SettingsStore, the DAOs, the
 * clipboard, started intents, shown dialogs or the shadow window manager. Three tests destroy the
 * controller and call start again, so what SettingsStore kept from the first screen shapes the
 * next one.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.views.PrivacyDialog;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;

/**
 * Parts of the main screen that were in the source but that nothing started: the long-press menu,
 * the site drawer, the tab cards, the tablet header with its floating window, the privacy consent
 * and the light-app store with the mini programs it saves.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedPartsTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String LINK = "http://127.0.0.1/b.html";
    /**
     * The picture's last path segment, "cat.png", is the download name the long-press test
     * expects.
     */
    private static final String PICTURE = "http://127.0.0.1/p/cat.png";
    private static final String HOME = "file:///android_asset/pages/homepage.html";

    @Test
    public void longPressOnLinkOrPictureOffersItsMenu() throws Exception {
        start(PAGE);
        // on the system core the page's engine is an android WebView
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        // Runs the looper so the posted core change is done before longPress casts the current
        // view to an android WebView.
        idle(0);

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        // In the link's menu, entry 2 copies the address, so the clipboard's first item must equal
        // LINK.
        tapMenu(2);
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // a picture is saved with the downloads, under a name of its own type
        longPress(WebView.HitTestResult.IMAGE_TYPE, PICTURE);
        tapMenu(3);
        // The download record is read only after the pool's pending work has run, so the saved
        // entry can be found by its URL.
        drainPool();
        assertEquals("cat.png", new DownloadDao(home).getDownloadByUrl(PICTURE).getName());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        // Entry 0 opens the link in a new tab: the count goes from 1 to 2 and the new tab, at
        // index 1, holds LINK.
        tapMenu(0);
        assertEquals(2, home.getTabsManager().size());
        assertEquals(LINK, home.getTabsManager().getTab(1).getUrl());
    }

    @Test
    public void siteIconOpensTheSiteDrawerAndTheVoiceIconVoiceInput() throws Exception {
        start(PAGE);
        // Before any page has finished loading, the same button starts voice recognition rather
        // than the drawer.
        tap(home.findViewById(R.id.returnHomeTabBtn));
        Intent voice = nextStarted();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

        // once the page has loaded, the icon is the site's and opens the site drawer
        engineClient().onPageStarted(engine(), PAGE, null);
        engineClient().onPageFinished(engine(), PAGE);
        idle(0);
        tap(home.findViewById(R.id.returnHomeTabBtn));
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertNotNull(drawer.findViewById(R.id.safe_title_n));
        assertTrue(drawer.isShowing());
        // The drawer replaces voice input, so no activity start is queued.
        assertNull(nextStarted());
        drawer.dismiss();

        // back on the home page, the icon starts voice input again
        engine().loadUrl(HOME);
        engineClient().onPageStarted(engine(), HOME, null);
        engineClient().onPageFinished(engine(), HOME);
        // Both the pool and the looper are run before the tap so the icon has turned back to voice
        // input.
        drainPool();
        idle(0);
        tap(home.findViewById(R.id.returnHomeTabBtn));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, nextStarted().getAction());
    }

    @Test
    public void tabCounterShowsCardsWithThePicturesOfTheTabs() {
        start(PAGE);
        // A second tab, added through the event, gives the card list two entries.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
        idle(500);
        tap(home.findViewById(R.id.mNewTabButton));
        idle(500);
        RecyclerView cards = home.getWindow().getDecorView().findViewById(R.id.rl_webview);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The RecyclerView creates no child views until it is measured and laid out; 480 by 800 is
        // only a size big enough to hold the first card.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        assertNotNull(((ImageView) cards.getChildAt(0).findViewById(R.id.iv_shot)).getDrawable());

        // "+" leaves the user on a new tab, the cards closed
        home.getWindow().getDecorView().findViewById(R.id.ml_add).performClick();
        idle(500);
        // After "+", three tabs exist and the current index 2 is the newest.
        assertEquals(3, home.getTabsManager().size());
        assertEquals(2, home.getTabsManager().getCurrentIndex());
        assertFalse(cards.isAttachedToWindow());
    }

    @Test
    public void tabletSettingBuildsTheHeaderWhoseTabOpensTheFloatingWindow() throws Exception {
        start(PAGE);
        // The pad setting is stored and the screen destroyed, so the header is built only when the
        // second start reads it.
        settleOverASecond();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.PADMODE, ""));
        idle(0);
        assertTrue(SettingsStore.isPadMode());
        controller.pause().stop().destroy();

        // Overlay drawing is allowed before the restart, so the long press can add the page to a
        // floating window.
        ShadowSettings.setCanDrawOverlays(true);
        start(PAGE);
        idle(1000);
        LinearLayout strip = home.getWindow().getDecorView().findViewById(R.id.vs_muti);
        assertNotNull(strip);
        TextView tab = find(strip, TextView.class);
        tab.performLongClick();
        idle(0);
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // The floating window is found as the current page's root view among the views the window
        // manager holds.
        assertTrue(windows.getViews().contains(home.getCurrentWebView().getView().getRootView()));
    }

    @Test
    public void privacyConsentIsAskedUntilGivenAndARefusalClosesTheBrowser() {
        start(PAGE);
        consent().findViewById(R.id.negtive).performClick();
        assertTrue(home.isFinishing());
        controller.pause().stop().destroy();

        // The refusal stored nothing, so the second start asks again; agreeing sets PRIVACYAGREED.
        start(PAGE);
        consent().findViewById(R.id.positive).performClick();
        assertTrue(SettingsStore.getBoolean("PRIVACYAGREED", false));
        assertFalse(home.isFinishing());
        controller.pause().stop().destroy();

        // Clearing the dialog record leaves only the third start's dialogs for findConsent to
        // scan.
        ShadowDialog.reset();
        start(PAGE);
        assertNull(findConsent());
    }

    @Test
    public void lightAppStoreOpensFromTheDrawerAndItsProgramsShowOnTheHomePage() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
        settleOverASecond();
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        settleOverASecond();
        GridView fast = home.findViewById(R.id.gv_fast);
        // The store tile is found by its text, not a fixed position; the last match wins and store
        // stays -1 if no tile matches.
        int store = -1;
        for (int i = 0; i < fast.getAdapter().getCount(); i++) {
            View tile = fast.getAdapter().getView(i, null, fast);
            ArrayList<View> found = new ArrayList<>();
            tile.findViewsWithText(found, home.getString(R.string.lightappstore), View.FIND_VIEWS_WITH_TEXT);
            store = found.isEmpty() ? store : i;
        }
        fast.performItemClick(null, store, store);
        Intent intent = nextStarted();
        assertEquals(LightAppSearchActivity.class.getName(), intent.getComponent().getClassName());

        // a program kept before is listed first; a tap opens it and puts it on the home page
        MiniProgramEvent program = new MiniProgramEvent();
        program.setId(9);
        program.setName("Maps");
        program.setUrl("https://maps.app.test");
        MiniProgramDao.save(program, 1);
        // The store screen is built from the very intent the drawer started.
        ActivityController<LightAppSearchActivity> shop = Robolectric.buildActivity(LightAppSearchActivity.class,
                intent).setup();
        ListView list = shop.get().findViewById(R.id.app_settle);
        // Position 0 is the program saved just above.
        list.performItemClick(null, 0, 0);
        settleOverASecond();
        GridView grid = home.findViewById(R.id.sc_app);
        boolean shown = false;
        // Every grid entry's view is built from the adapter and searched for the program's name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            grid.getAdapter().getView(i, null, grid).findViewsWithText(found, "Maps", View.FIND_VIEWS_WITH_TEXT);
            shown |= !found.isEmpty();
        }
        assertTrue(shown);
        shop.pause().stop().destroy();
    }

    // ---- helpers

    private void longPress(int type, String url) {
        WebView engine = (WebView) ((custom.YjWebView) home.getCurrentWebView()).getCurrentView();
        ShadowWebView shadow = Shadows.shadowOf(engine);
        // The hit-test result set here is what the engine's long-click listener reads to pick the
        // link or picture menu.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // the press as the engine hands it on
        assertTrue(shadow.getOnLongClickListener().onLongClick(engine));
        idle(200);
    }

    private static void tapMenu(int index) {
        // The menu is taken as the first ListView in the latest dialog's window.
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, index, index);
        idle(500);
    }

    /** A tap near the top left corner of a bar button: the address button's icon, the tab counter. */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, so the view treats them as one click at
        // (2, 2).
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(0);
    }

    private static PrivacyDialog findConsent() {
        // Only a PrivacyDialog still on screen counts; null is returned when none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                return (PrivacyDialog) dialog;
            }
        }
        return null;
    }

    private static PrivacyDialog consent() {
        PrivacyDialog dialog = findConsent();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Pending work runs first, then the clock moves 1100 ms past the screen's one-second delays,
     * then the pool and looper run again for the work those delays posted.
     */
    private static void settleOverASecond() throws Exception {
        idle(0);
        drainPool();
        idle(1100);
        drainPool();
        idle(0);
    }
}
