package browser.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.modulefunc.search.BrowserSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;
import custom.YjWebView;

/**
 * Starts the program as Android would (MainActivity with a launch intent) for the main-screen
 * tests, and lets go of the singletons earlier tests left behind.
 */
public abstract class MainScreenTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity home;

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
        View page = ((YjWebView) home.getCurrentWebView()).getCurrentView();
        return page instanceof com.uc.webview.export.WebView
                ? ((com.uc.webview.export.WebView) page).getCoreView() : (WebView) page;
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
}
