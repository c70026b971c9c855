/*
 * A lazily created singleton holds one OkHttp client with 5-second connect and read timeouts, plus
 * a Handler on the main looper. postM3u8 answers at once with the given url when the playlist text
 * is empty. Otherwise it posts url and content as a form and hands the callback the "url" field of
 * the JSON reply, or falls back to the given url on network failure, an unreadable body or an
 * empty field. Every outcome goes through deliver, so the callback always runs on the main thread
 * and never inside postM3u8 itself.
 */
package com.norvanex.modulenetrequest.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvanex.modulenetrequest.ApiUrls;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared OkHttp client for requests to the product server.
 */
public class HttpClient {

    public interface ResultCallback {
        void onResult(String res);
    }

    /**
     * Built on the first getInstance call; the synchronized getter keeps two threads from each
     * creating one.
     */
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper so results reach the UI thread whichever OkHttp worker finished the
     * call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Hosts a sniffed m3u8 playlist on the server so another device can play it. The callback
     * gets, on the main thread, the hosted playlist's URL, or url itself when there is no
     * playlist text or the server gives no address.
     */
    public void postM3u8(String url, String content, ResultCallback callback) {
        // A null or empty playlist leaves nothing to host; the result is still posted, not
        // returned synchronously.
        if (TextUtils.isEmpty(content)) {
            deliver(callback, url);
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("url", url)
                .add("content", content)
                .build();
        Request request = new Request.Builder().url(ApiUrls.m3u8SetUrl()).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Starts empty so a parse error, or a reply without "url" (optString then gives
                // ""), falls back to the original url.
                String hosted = "";
                try {
                    hosted = new JSONObject(response.body().string()).optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the connection is released even when reading or parsing
                    // throws.
                    response.close();
                }
                deliver(callback, TextUtils.isEmpty(hosted) ? url : hosted);
            }
        });
    }

    private void deliver(final ResultCallback callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
