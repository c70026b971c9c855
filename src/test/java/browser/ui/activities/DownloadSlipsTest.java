/*
 * Robolectric tests that serve two HLS playlists from a local HTTP server, download each through
 * the downloads screen and merge its segments into one video. The setup serves a plain playlist
 * and a keyed copy whose segments are AES-CBC encrypted with KEY and IV, so a merged 250 zero
 * bytes proves decryption. openScreen sets screen, which row, rows and merge then read. download
 * and merge poll through waitFor, which alternates sleeping for background threads with running
 * the main looper.
 */
package browser.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import browser.adapter.DownloadAdapter;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.file.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.lineght.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import extras.app.global.actions.MenuActions;

/**
 * A playlist added by address on the downloads screen the main screen opens: its downloaded
 * segments merge into one video, decrypted when the playlist names an AES-128 key. The site runs
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSlipsTest extends MainScreenTest {
    /**
     * Two 4-second segments served as 100 and 150 bytes, so a merged video is 250 bytes long.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nseg0.ts\n"
            + "#EXTINF:4,\nseg1.ts\n#EXT-X-ENDLIST\n";
    /**
     * Used twice from one string: parsed by HexFormat in encrypt and written after 0x into the
     * keyed playlist's key tag, so the server's ciphertext and the playlist agree.
     */
    private static final String IV = "000102030405060708090a0b0c0d0e0f";
    /**
     * Sixteen ASCII bytes, the AES-128 key length; served unchanged at /k/key.bin.
     */
    private static final byte[] KEY = "sixteen byte key".getBytes(StandardCharsets.US_ASCII);
    private HttpServer site;
    private String origin;
    private DownloadedActivity screen;

    @Before
    public void device() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        mountStorage();
        // The key tag goes before seg0's EXTINF only, so it applies to both following segments.
        String keyed = PLAYLIST.replace("#EXTINF:4,\nseg0", "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x" + IV
                + "\n#EXTINF:4,\nseg0");
        // With PKCS5 padding the encrypted segments grow to 112 and 160 bytes; only a merge that
        // decrypts gets back to 250.
        Map<String, byte[]> files = Map.of("/v/list.m3u8", PLAYLIST.getBytes(StandardCharsets.UTF_8),
                "/v/seg0.ts", new byte[100], "/v/seg1.ts", new byte[150],
                "/k/list.m3u8", keyed.getBytes(StandardCharsets.UTF_8), "/k/key.bin", KEY,
                "/k/seg0.ts", encrypt(new byte[100]), "/k/seg1.ts", encrypt(new byte[150]));
        // Port 0 lets the system pick a free port, read back into origin once the server has
        // started.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool answers the downloader's concurrent segment requests in parallel rather
        // than one at a time.
        site.setExecutor(Executors.newCachedThreadPool());
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The body length is sent up front, so each response carries a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        site.start();
        origin = "http://127.0.0.1:" + site.getAddress().getPort();
    }

    @After
    public void stopSite() {
        site.stop(0);
    }

    @Test
    public void downloadedPlaylistMergesItsSegmentsIntoOneVideoAndDeletesOnlyThem() throws Exception {
        download("v/list.m3u8");
        // The test expects the segments in a hidden folder named after the playlist beside the
        // downloads.
        File own = new File(FileUtils.getDownloadPath(), ".list.m3u8_0");
        assertTrue(own.isDirectory());
        // other playlists' segments, in hidden folders beside
        List<File> others = new ArrayList<>();
        // Eight decoy folders of the same naming, one segment each, which the merge's cleanup must
        // leave alone.
        for (int i = 0; i < 8; i++) {
            File other = new File(FileUtils.getDownloadPath(), ".other" + i + ".m3u8_0");
            assertTrue(other.mkdir() && new File(other, "0.ts").createNewFile());
            others.add(other);
        }
        merge();
        waitFor(() -> !own.exists());
        for (File other : others) {
            assertTrue(other.exists());
        }
    }

    @Test
    public void keyedPlaylistPlaysAndMergesItsDecryptedSegments() throws Exception {
        download("k/list.m3u8");
        // a tap on the finished row plays the playlist
        row().performClick();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertTrue(app.getNextStartedActivity().getStringExtra("url").endsWith("/list.m3u8"));

        // with a segment gone, the merge fails and says so, and its wait closes
        File segment = new File(FileUtils.getDownloadPath(), ".list.m3u8_0").listFiles()[0];
        File aside = new File(FileUtils.getDownloadPath(), "aside");
        assertTrue(segment.renameTo(aside));
        row().findViewById(R.id.ll_marge).performClick();
        waitFor(() -> screen.getString(R.string.marge_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restored before merging again, so the second merge finds both segments.
        assertTrue(aside.renameTo(segment));
        assertArrayEquals(new byte[250], Files.readAllBytes(merge().toPath()));
    }

    private void download(String path) throws Exception {
        openScreen();
        add(path);
        // Waits for exactly one row, and for that row to reach taskComplete.
        waitFor(() -> rows().size() == 1 && "taskComplete".equals(rows().get(0).getStatus()));
    }

    private View row() {
        RecyclerView list = screen.findViewById(R.id.download_recycler_view);
        // Without a measure and layout pass the RecyclerView has no children, and the holder
        // lookup for position 0 would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Merges the downloaded playlist from its row; the merged video is the segments' 250 bytes. */
    private File merge() throws Exception {
        row().findViewById(R.id.ll_marge).performClick();
        // The merged video takes the playlist's base name with an mp4 extension.
        File video = new File(FileUtils.getDownloadPath(), "list.mp4");
        waitFor(() -> screen.getString(R.string.marge_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(250, video.length());
        return video;
    }

    private static byte[] encrypt(byte[] segment) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(HexFormat.of().parseHex(IV)));
        return cipher.doFinal(segment);
    }

    /** The downloads screen, opened with the intent the main screen starts. */
    private void openScreen() throws Exception {
        start(null);
        MenuActions.openDownloads(home);
        screen = opened(DownloadedActivity.class);
        settle(100);
    }

    /** Adds the site's file by address, under its own name. */
    private void add(String path) {
        screen.findViewById(R.id.tv_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_url)).setText(origin + "/" + path);
        ((EditText) dialog.findViewById(R.id.et_name)).setText(new File(path).getName());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper.
        idle(0);
    }

    private ArrayList<DownloadV2Bean> rows() {
        return ((DownloadAdapter) ((RecyclerView) screen.findViewById(R.id.download_recycler_view)).getAdapter()).getItems();
    }

    /** The list is read again two seconds after a task is added. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 60 rounds; each sleeps 50 ms for the download threads, then moves the looper on
        // by 2000 ms so the screen's two-second reload can run. The final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle(100);
            idle(2000);
        }
        assertTrue(done.getAsBoolean());
    }
}
