package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.BrowserSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;
import custom.YjWebView;

/** Main-screen jobs reached through MainActivity's own start: the first-run guide and a page's download. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String FILE = "http://127.0.0.1/files/report.pdf";

    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        drainPool();
        BrowserSettings.getInstance().clearInstance();
        closeDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        drainPool();
        closeDatabase();
    }

    @Test
    public void firstStartShowsGuideOnlyUntilItIsSeen() {
        start(PAGE);
        assertTrue(startedGuide());
        controller.pause().stop().destroy();

        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(PAGE);
        assertFalse(startedGuide());
    }

    @Test
    public void downloadOfferedByPageIsRecordedAndListed() throws Exception {
        start(PAGE);
        // on the system core the page's engine is an android WebView with the engine's listener
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);
        WebView engine = (WebView) ((YjWebView) home.getCurrentWebView()).getCurrentView();
        DownloadListener listener = Shadows.shadowOf(engine).getDownloadListener();
        assertNotNull(listener);
        listener.onDownloadStart(FILE, "UA-test", "attachment; filename=report.pdf", "application/pdf", 1234);
        idle(0);
        drainPool();

        DownloadV2Bean saved = new DownloadDao(home).getDownloadByUrl(FILE);
        assertNotNull(saved);
        assertEquals("report.pdf", saved.getName());

        // the downloads screen lists it
        ActivityController<DownloadedActivity> downloads = Robolectric.buildActivity(DownloadedActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            drainPool();
            idle(100);
        }
        RecyclerView list = find(downloads.get().getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        downloads.pause().stop().destroy();
    }

    // ---- helpers

    private boolean startedGuide() {
        Intent next;
        while ((next = Shadows.shadowOf(home).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void start(String url) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                .setup();
        home = controller.get();
        idle(500);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void closeDatabase() {
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }

    /** Returns once the tasks queued so far on the app's four-thread pool have run. */
    private static void drainPool() throws Exception {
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
