package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import browser.view.PopMenuReside;

import cn.vellanex.MainActivity;
import custom.YjWebView;

/**
 * Starts the program as Android would (MainActivity with a launch intent) for the main-screen
 * tests, and lets go of the singletons earlier tests left behind.
 */
public abstract class MainScreenTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity home;
    /**
     * Screens a test builds beside the main one; each is closed after the test, so that none stays
     * subscribed (EventBus, Aria) in the tests after it.
     */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The start-up ad-block load of this run's application has finished; the settings and
        // database helper that earlier tests left in the shared singletons are let go.
        drainPool();
        BrowserSettings.getInstance().clearInstance();
        StartLoad.closeDatabase();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        drainPool();
        StartLoad.closeDatabase();
    }

    protected void start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        home = controller.get();
        // TabController.openUrl loads the address half a second later
        idle(500);
    }

    /** Builds the screen the main screen started last, with the Intent it started. */
    protected <T extends Activity> T opened(Class<T> type) {
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        idle(0);
        return screen.get();
    }

    /** A device with mounted shared storage the app may write to, and room on it. */
    protected static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The current page's engine: the Android core under the UC view, or the system WebView. */
    protected WebView engine() {
        return engineOf(home.getCurrentWebView());
    }

    /** A tab's page engine: the Android core under the UC view, or the system WebView. */
    public static WebView engineOf(WebContainer tab) {
        View page = ((YjWebView) tab).getCurrentView();
        return page instanceof com.uc.webview.export.WebView
                ? ((com.uc.webview.export.WebView) page).getCoreView() : (WebView) page;
    }

    protected YjWebView tab() {
        return (YjWebView) home.getCurrentWebView();
    }

    protected WebViewClient engineClient() {
        return Shadows.shadowOf(engine()).getWebViewClient();
    }

    /** Whether the current page's client keeps the engine from following a link to url. */
    protected boolean followLink(String url) {
        return engineClient().shouldOverrideUrlLoading(engine(), request(url, false));
    }

    /** The next screen started, past the first-run guide. */
    protected Intent nextStarted() {
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(home).getNextStartedActivity();
        }
        return next;
    }

    /** A GET request for url as an engine hands it to its client. */
    protected static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Returns once the tasks queued so far on the app's thread pool have run: its four threads are
     * then all waiting here.
     */
    protected static void drainPool() throws Exception {
        CyclicBarrier barrier = new CyclicBarrier(5);
        for (int i = 0; i < 4; i++) {
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                try {
                    barrier.await(20, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            });
        }
        barrier.await(20, TimeUnit.SECONDS);
    }

    /** Lets the main loop and the app's thread pool run what is queued now. */
    protected static void settle() {
        try {
            idle(0);
            drainPool();
            idle(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Three times lets the app's thread pool work, then the main loop for idleMillis. */
    protected static void settle(long idleMillis) throws Exception {
        for (int i = 0; i < 3; i++) {
            drainPool();
            idle(idleMillis);
        }
    }

    /** Lets the app's threads, the local server and the main loop work until the condition holds. */
    protected static void await(BooleanSupplier condition) throws Exception {
        await(condition, 200, 25);
    }

    /** As await(condition), at most tries times, pausing pauseMillis before each. */
    protected static void await(BooleanSupplier condition, int tries, long pauseMillis) throws Exception {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(pauseMillis);
            drainPool();
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the main loop work until the condition holds, for at most ten seconds. */
    protected static void awaitCondition(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The views below root that show text (or contain it). */
    protected static ArrayList<View> texts(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    protected static ArrayList<View> texts(Dialog dialog, String text) {
        return texts(dialog.getWindow().getDecorView(), text);
    }

    /** The shown views below root whose text is exactly text. */
    protected static ArrayList<View> textsIn(View root, String text) {
        ArrayList<View> found = texts(root, text);
        found.removeIf(view -> !view.isShown() || !text.contentEquals(((TextView) view).getText()));
        return found;
    }

    protected static ArrayList<View> textsIn(Dialog dialog, String text) {
        return textsIn(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the first view of the dialog labelled label. */
    protected static void press(Dialog dialog, String label) {
        ArrayList<View> found = texts(dialog, label);
        assertFalse(label + " not offered", found.isEmpty());
        found.get(0).performClick();
        idle(0);
    }

    /** Picks the entry labelled text in the list of the dialog shown. */
    protected static void choose(Dialog dialog, String text) {
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (!texts(row, text).isEmpty()) {
                items.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    protected static void tapTool(PopMenuReside tools, int id) {
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (tools.getAdapter().getItemId(i) == id) {
                tools.performItemClick(null, i, id);
                idle(400);
                return;
            }
        }
        throw new AssertionError("no tool " + id);
    }

    /** A zip archive of the given entry names and texts, in pairs. */
    protected static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle(0);
    }

    /** Picks entry index of the bottom menu shown last. */
    protected static void menu(int index) {
        idle(0);
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, index, index);
        idle(0);
    }

    /** Clicks the last shown view below root whose text is exactly text. */
    protected static void clickIn(View root, String text) {
        ArrayList<View> found = textsIn(root, text);
        found.get(found.size() - 1).performClick();
        idle(0);
    }

    protected static void clickInLatestDialog(String text) {
        idle(0);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The place of the home icon titled title, or -1. */
    protected static int indexOf(String title) {
        for (int i = 0; i < DragActivity.sLauncherIcons.size(); i++) {
            if (title.equals(DragActivity.sLauncherIcons.get(i).getTitle().getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
