package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.adapter.DownloadAdapter;

import com.arialyy.aria.core.download.DTaskWrapper;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.tabbar.util.BitmapHelper;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.ImageSaver;
import com.vellanex.lineght.R;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import custom.YjWebView;
import extras.app.global.actions.MenuActions;

/**
 * The downloads screen as the main screen opens it (adding by address with live progress,
 * opening, filtering, deleting rows and files), a page's sniffed video reaching the video panel,
 * and the tab counter of the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndTabsTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final int SIZE = 256 * 1024;

    private DownloadedActivity screen;

    @Before
    public void device() {
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        SettingsStore.putBoolean("SHOWGUIDE", false);
        mountStorage();
    }

    // ---- downloads screen

    @Test
    public void downloadsAddedByAddressAreListedWithLiveProgressAndKeepTheirOwnRecords() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // the document's site answers no ranged request; of the archive's requests the first
        // (Aria's probe) is answered at once, later ones get half the file and the rest when the
        // test lets it go
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = server(exchange -> {
            boolean document = exchange.getRequestURI().getPath().endsWith(".pdf");
            boolean refused = document && exchange.getRequestHeaders().containsKey("Range");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(refused ? 400 : 200, refused ? -1 : document ? 400 : SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                if (document) {
                    out.write(new byte[refused ? 0 : 400]);
                    return;
                }
                out.write(new byte[SIZE / 2]);
                out.flush();
                if (calls.incrementAndGet() > 1) {
                    rest.await(20, TimeUnit.SECONDS);
                }
                out.write(new byte[SIZE / 2]);
            } catch (InterruptedException ignored) {
            }
        });
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            openScreen();
            // the document's download fails in Aria (its record is let go) and the simple downloader saves it
            add(site + "/a.pdf", "a.pdf");
            waitFor(() -> rows().size() == 1 && "taskComplete".equals(rows().get(0).getStatus()));
            add(site + "/notes.zip", "notes.zip");
            assertEquals(home.getString(R.string.download_task_added_successfully), ShadowToast.getTextOfLatestToast());

            // the list is read again two seconds later: the task is there, not finished
            waitFor(() -> rows().size() == 2);
            DownloadV2Bean row = row("notes.zip");
            assertFalse("taskComplete".equals(row.getStatus()));
            // the rest arrives: the open row finishes without another reload
            rest.countDown();
            waitFor(() -> "taskComplete".equals(row.getStatus()));
            assertEquals("100", row.getPercent());
            assertEquals(SIZE, new File(row.getPath(), "notes.zip").length());
            // Aria gave the second task the first one's id; each keeps its own record
            assertEquals(row("a.pdf").getTaskid(), row.getTaskid());
            assertEquals(400, new File(FileUtils.getDownloadPath(), "a.pdf").length());
            screen.findViewById(R.id.format_document).performClick();
            settle(100);
            assertEquals(1, rows().size());
            assertEquals("a.pdf", rows().get(0).getName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedPlaylistIsShownFailedAndTheScreenMayBeLeftBeforeItsReload() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = server(exchange -> {
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            openScreen();
            add(site + "/live.m3u8", "live.m3u8");
            waitFor(() -> rows().size() == 1);
            answer.countDown();
            waitFor(() -> "taskFail".equals(rows().get(0).getStatus()));

            // a task added just before the screen is left: the list is not read again after
            add(site + "/next.m3u8", "next.m3u8");
            screens.remove(screens.size() - 1).pause().stop().destroy();
            idle(2500);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rowsOpenFilterAndAreDeletedWithTheirFiles() throws Exception {
        File pdf = stored("report.pdf", "900001");
        File video = stored("clip.mp4", "900002");
        openScreen();
        assertEquals(2, list().getAdapter().getItemCount());

        // a finished file opens in the app the user picks
        holder("report.pdf").itemView.performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());

        // the type filters, and the chip that lifts them
        screen.findViewById(R.id.format_video).performClick();
        settle(100);
        assertEquals(1, rows().size());
        assertEquals("clip.mp4", rows().get(0).getName());
        screen.findViewById(R.id.format_document).performClick();
        settle(100);
        assertEquals("report.pdf", rows().get(0).getName());
        screen.findViewById(R.id.sort_result).performClick();
        settle(100);
        assertEquals(2, rows().size());

        // the row menu deletes the record and the file
        holder("report.pdf").itemView.performLongClick();
        idle(0);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, 1, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        settle(100);
        assertFalse(pdf.exists());
        assertEquals(1, rows().size());
        assertEquals(1, new DownloadDao(screen).listDownloads().size());

        // selected rows: the plain delete drops the records but keeps the files
        screen.findViewById(R.id.download_manager).performClick();
        screen.findViewById(R.id.download_select).performClick();
        screen.findViewById(R.id.download_delete).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        settle(100);
        assertTrue(video.exists());
        assertEquals(0, new DownloadDao(screen).listDownloads().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_hint).getVisibility());
    }

    @Test
    public void progressThatArrivesWhileTheRowsAreFilteredIsWrittenToItsOwnRow() throws Exception {
        stored("clip.mp4", "900005");
        stored("notes.zip", "900006");
        openScreen();
        DownloadV2Bean second = rows().get(1);
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(second.getUrl());
        entity.setFileName(second.getName());
        // the filter's rows replace the list between the progress's lookup and its write
        screen.findViewById(R.id.format_video).performClick();
        drainPool();
        screen.handleTaskRunning(new DownloadTask.Builder(new DTaskWrapper(entity)).build());
        drainPool();
        idle(0);
        assertEquals("running", second.getStatus());
        assertEquals(1, rows().size());
        assertEquals("taskComplete", rows().get(0).getStatus());
    }

    @Test
    public void aSavedPictureIsANewFileInTheImageTempFolder() throws Exception {
        File temp = new File(FileUtils.getImgTempDir());
        int before = temp.list().length;
        ImageSaver.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        assertEquals(before + 1, temp.list().length);
    }

    @Test
    public void emptyFieldsNothingSelectedAndVanishedFiles() throws Exception {
        File kept = stored("kept.zip", "900003");
        File gone = stored("gone.apk", "900004");
        openScreen();
        // an address without a name starts nothing
        AlertDialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.et_url)).setText("http://127.0.0.1:9/x.bin");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        settle(100);
        idle(2100);
        assertEquals(2, new DownloadDao(screen).listDownloads().size());

        // delete with nothing selected
        screen.findViewById(R.id.download_manager).performClick();
        screen.findViewById(R.id.download_delete).performClick();
        assertEquals(screen.getString(R.string.download_select_waring), ShadowToast.getTextOfLatestToast());
        // the first back leaves selection only
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // records whose file was removed outside the app are dropped
        assertTrue(gone.delete());
        screen.findViewById(R.id.download_delete_no).performClick();
        settle(100);
        assertEquals(1, rows().size());
        assertEquals("kept.zip", rows().get(0).getName());
        assertTrue(kept.exists());
    }

    // ---- sniffing

    @Test
    public void videoSniffedOnAPageIsOfferedInTheVideoPanel() throws Exception {
        start(PAGE);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);
        String clip = "http://127.0.0.1/media/clip.mp4?t=1";
        // sniffing off: the page's requests are not looked at
        intercept(clip);
        assertTrue(home.getVideoSniffer().getVideos().isEmpty());

        // sniffing on (the panel's switch): a media file is listed once, other files not
        SharedPrefs.putBoolean("sniffvideo", true);
        intercept(clip);
        intercept(clip);
        intercept("http://127.0.0.1/app.js");
        ArrayList<UpdateInputEvent> videos = home.getVideoSniffer().getVideos();
        assertEquals(1, videos.size());
        assertEquals(PAGE, videos.get(0).getOriginUrl());

        // the bar's first button became the video button; it opens the panel with the video
        home.findViewById(R.id.ib_settle).performClick();
        idle(600);
        GridView grid = home.getWindow().getDecorView().findViewById(R.id.mv_lists);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("clip.mp4", ((TextView) home.findViewById(R.id.tv_mname)).getText().toString());

        // the page's readPic opens the sniff sheet with the page's requests: the clip and the script
        ((custom.WebJsBridge) Shadows.shadowOf(engine()).getJavascriptInterface("JSInterface")).readPic();
        idle(600);
        ListView sheet = home.getWindow().getDecorView().findViewById(R.id.newItemListView);
        assertEquals(2, sheet.getAdapter().getCount());
    }

    private void intercept(String url) {
        WebView engine = engine();
        WebResourceRequest request = request(url, false);
        Shadows.shadowOf(engine).getWebViewClient().shouldInterceptRequest(engine, request);
        idle(0);
    }

    // ---- tab counter

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabCounterShowsTheOpenTabs() {
        // the list style of the tab panel (the cards are JoinedPartsTest's)
        SharedPrefs.putBoolean("drwpic", false);
        start(null);
        assertCounter(1);
        // the counter opens the tab list: its add button adds a tab, a row's cross closes one
        tabList().findViewById(R.id.add_rv).performClick();
        idle(300);
        assertCounter(2);
        ListView rows = tabList().findViewById(R.id.mListView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).findViewById(R.id.Remove_label_page).performClick();
        idle(0);
        assertCounter(1);
    }

    private View tabList() {
        MutiFunImageView counter = home.findViewById(R.id.mNewTabButton);
        long now = SystemClock.uptimeMillis();
        counter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        counter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The bar's tab button shows the number as a badge picture. */
    private void assertCounter(int tabs) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.mNewTabButton)).getDrawable()).getBitmap();
        int color = BaseApplication.getInstance().isNightMode() ? Color.WHITE : Color.parseColor("#515151");
        assertTrue(shown.sameAs(BitmapHelper.createNumberBitmap(tabs, shown.getWidth(), shown.getHeight(), color,
                DisplayUtils.dp2px(1.9f))));
        assertEquals(tabs, home.getTabsManager().size());
    }

    // ---- helpers

    private static HttpServer server(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** The downloads screen, opened with the intent the main screen starts. */
    private void openScreen() throws Exception {
        start(null);
        MenuActions.openDownloads(home);
        screen = opened(DownloadedActivity.class);
        settle(100);
    }

    /** Adds the file at url by address, under name. */
    private void add(String url, String name) {
        AlertDialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.et_url)).setText(url);
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private AlertDialog addDialog() {
        screen.findViewById(R.id.tv_add).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A finished download already on disk and in the records. */
    private File stored(String name, String taskId) throws Exception {
        File file = new File(FileUtils.getDownloadPath(), name);
        Files.write(file.toPath(), new byte[100]);
        new DownloadDao(RuntimeEnvironment.getApplication()).addDownload(new DownloadV2Bean(0, taskId, "100",
                (int) (System.currentTimeMillis() / 1000), "http://127.0.0.1/" + name, "", "100", file.getParent(),
                "taskComplete", name, "", "", "-1"));
        return file;
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.download_recycler_view);
    }

    private ArrayList<DownloadV2Bean> rows() {
        return ((DownloadAdapter) list().getAdapter()).getItems();
    }

    private DownloadV2Bean row(String name) {
        for (DownloadV2Bean row : rows()) {
            if (name.equals(row.getName())) {
                return row;
            }
        }
        return null;
    }

    private RecyclerView.ViewHolder holder(String name) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < rows().size(); i++) {
            if (name.equals(rows().get(i).getName())) {
                return list.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
