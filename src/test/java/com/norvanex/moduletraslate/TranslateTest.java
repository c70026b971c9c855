/*
 * Drives the Translate activity under Robolectric while TranslateApi's OkHttp client is rewired in
 * setUp: its interceptor list is replaced, by reflection, with one that records each posted form
 * in requests and answers with the JSON in reply. translate() sets that reply, types the text and
 * taps, waits for the form, then runs the main looper so the answer reaches the screen; open()
 * builds the screen and waits until its history list has an adapter. The cases check the form
 * fields and signature, the target language picked from the text, and what is listed and stored in
 * TranslateHistoryDao.
 */
package com.norvanex.moduletraslate;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.moduledatabase.dao.TranslateHistoryDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.moduletraslate.translate.TranslateApi;
import com.norvanex.moduletraslate.ui.Translate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.*;

/**
 * The translate screen against the translation service's replies. The service's address is fixed,
 * so its client gets an interceptor that answers in the service's place: no request leaves the
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    /** The forms posted, as the query of a URL. */
    private final BlockingQueue<HttpUrl> requests = new LinkedBlockingQueue<>();
    /**
     * Written by the test thread in translate() and read inside the interceptor, which may run on
     * the client's own thread.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        StartLoad.await();
        DatabaseHelper.instance = null;
        Field client = TranslateApi.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Field interceptors = OkHttpClient.class.getDeclaredField("interceptors");
        interceptors.setAccessible(true);
        // The interceptor never calls chain.proceed, so the call ends here with its own 200
        // response; the list holds only this one.
        interceptors.set(client.get(null), List.<Interceptor>of(chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            // The form body is copied into a buffer and read as the query of a dummy URL, so
            // queryParameter hands back each field decoded.
            requests.add(HttpUrl.get("http://form/?" + form.readUtf8()));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), reply)).build();
        }));
    }

    /** Types the text, taps translate and answers with reply; returns the form sent. */
    private HttpUrl translate(Translate screen, String text, String reply) throws Exception {
        this.reply = reply;
        ((EditText) screen.findViewById(R.id.et_fy_name)).setText(text);
        screen.findViewById(R.id.bt_fy_search).performClick();
        HttpUrl form = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(form);
        // The pause gives the response handling time to finish before the main looper runs what it
        // posted.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return form;
    }

    /** The screen as ActivityLauncher.openTranslate opens it, once its history is listed. */
    private static ListView open() throws Exception {
        ListView list = Robolectric.buildActivity(Translate.class).setup().get().findViewById(R.id.lv_translate);
        long end = System.currentTimeMillis() + 10_000;
        // The adapter is null until the history is listed, so the loop idles the looper every 10
        // ms for up to ten seconds and returns the list either way.
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void signedRequestsAreAnsweredAndKeptInTheHistory() throws Exception {
        ListView list = open();
        Translate screen = (Translate) list.getContext();
        int before = list.getAdapter().getCount();

        // Two segments come back; the stored translation is their dst texts joined by a line
        // break, 早上好。 then 再见.
        HttpUrl form = translate(screen, "good morning. see you", "{'from':'en','to':'zh','trans_result':"
                + "[{'src':'good morning.','dst':'早上好。'},{'src':'see you','dst':'再见'}]}");
        assertEquals("good morning. see you", form.queryParameter("q"));
        assertEquals("auto", form.queryParameter("from"));
        assertEquals("zh", form.queryParameter("to"));
        // sign is the MD5 of appid, the text and salt, followed by the key, in that order, as
        // Md5Utils computes it.
        assertEquals(Md5Utils.md5(form.queryParameter("appid") + "good morning. see you" + form.queryParameter("salt")
                + "YOUR_SECURITY_KEY"), form.queryParameter("sign"));
        // Chinese text with Chinese chosen goes the other way.
        assertEquals("en", translate(screen, "你好", "{'trans_result':[{'src':'你好','dst':'Hello'}]}").queryParameter("to"));
        // A refusal of the service adds nothing.
        translate(screen, "again", "{'error_code':'52003','error_msg':'UNAUTHORIZED USER'}");
        // Two translations succeeded and the refusal added none, so the list grew by two.
        assertEquals(before + 2, list.getAdapter().getCount());

        Cursor rows = TranslateHistoryDao.getAll();
        // The second-last row is this case's first translation, the 你好 one being last.
        assertTrue(rows.moveToPosition(rows.getCount() - 2));
        assertEquals("good morning. see you", rows.getString(1));
        assertEquals("早上好。\n再见", rows.getString(2).trim());
        rows.close();
        // The history is there when the screen opens again.
        assertEquals(before + 2, open().getAdapter().getCount());
    }

    @Test
    public void clearingTheCollectionUnmarksItsRecordsAndKeepsTheHistory() throws Exception {
        // The third argument is the mark read back from column 3: hello is marked, bye is not.
        TranslateHistoryDao.insert("hello", "你好", "1");
        TranslateHistoryDao.insert("bye", "再见", "0");
        ListView list = open();
        Translate screen = (Translate) list.getContext();
        assertEquals(2, list.getAdapter().getCount());

        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.funca_action), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
        found.clear();
        // The clear-collection entry of the dialog opened by the action menu, clicked through its
        // parent ListView at position 0.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "清空收藏", View.FIND_VIEWS_WITH_TEXT);
        ((ListView) found.get(0).getParent()).performItemClick(found.get(0), 0, 0);
        ShadowLooper.idleMainLooper();

        // Both rows stay listed and stored; only their mark goes to 0.
        assertEquals(2, list.getAdapter().getCount());
        Cursor rows = TranslateHistoryDao.getAll();
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            assertEquals("0", rows.getString(3));
        }
        rows.close();
    }
}
