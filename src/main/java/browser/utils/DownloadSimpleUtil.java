/*
 * Fetches one URL with a single OkHttp request on the caller's thread and streams the body into a
 * file, reporting to a listener. The shared instance is created lazily under the class lock and
 * keeps one client for every call. download sets optional headers from the bean, opens the file at
 * path/name, copies the body in 8 KB chunks with onProgress after each chunk, then calls
 * onComplete, or onFail on an error status, a missing body or any exception.
 */
package browser.utils;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain single-connection download with OkHttp, the fallback when an Aria task fails. It runs on the
 * calling thread and writes to the bean's path and name.
 */
public class DownloadSimpleUtil {
    private static DownloadSimpleUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadSimpleUtil getInstance() {
        if (instance == null) {
            instance = new DownloadSimpleUtil();
        }
        return instance;
    }

    public void download(DownloadV2Bean info, OnDownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(info.getUrl());
        if (!TextUtils.isEmpty(info.getUserAgent())) {
            builder.header("User-Agent", info.getUserAgent());
        }
        // The bean's extra value goes out as the Cookie header; a null or empty value sends no
        // cookie.
        if (!TextUtils.isEmpty(info.getExtra())) {
            builder.header("Cookie", info.getExtra());
        }
        File file = new File(info.getPath(), info.getName());
        // The response is closed on every path, the early return included, which releases the
        // connection.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                listener.onFail();
                return;
            }
            file.getParentFile().mkdirs();
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // contentLength is -1 when the server sends no length, so then no progress is
                    // reported at all.
                    if (total > 0) {
                        // Multiplying before dividing, in long, keeps small fractions from falling
                        // to 0: 4096 of 16384 bytes gives 409600 / 16384 = 25.
                        listener.onProgress((int) (done * 100 / total));
                    }
                }
            }
            listener.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail();
        }
    }

    public interface OnDownloadListener {
        void onComplete();

        /** Percent done. */
        void onProgress(int total);

        void onFail();
    }
}
