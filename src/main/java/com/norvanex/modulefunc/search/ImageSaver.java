/*
 * Saves images to files in three ways: a base64 string written directly, a URL downloaded on a
 * background thread, and a Bitmap compressed into the temp image folder. A download passes its
 * request through static fields into downloadTask. That task follows redirects by hand and
 * collects cookies. When the server refuses, it retries without the referer and then without the
 * cookie. It then streams the body to the file and asks the media scanner to index it. Progress
 * goes out as sticky PicInputEvent posts on EventBus. The download's result text goes to
 * messageHandler, which logs it and shows it as a toast.
 */
package com.norvanex.modulefunc.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.cyrimex.modulefunc.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * All fields are static and shared by every call, so each download sets them and runs while
 * holding the class lock, one download at a time.
 */
public class ImageSaver {
    private static final String TAG = "PictureActivity";

    private static Context context;
    private static String sourceUrl;
    private static String filePath;
    private static Bitmap bitmap;
    private static String cookie;
    private static String referer;
    // Save result describes
    private static String resultMessage = "失败";

    /**
     * On a new thread, stores the request in the static fields and runs downloadTask under the
     * class lock. The outcome is reported later as a toast through messageHandler.
     */
    public static void startDownload(final Context mContext, final String srcUrl, final String path, final String tmpCookie, final String tmpRefer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ImageSaver.class) {
                    context = mContext;
                    sourceUrl = srcUrl;
                    filePath = path;
                    cookie = tmpCookie;
                    referer = tmpRefer;
                    // downloadTask runs on this same thread, not a new one, so the lock covers the
                    // whole request and file write and no second download can change the static
                    // fields midway.
                    downloadTask.run();
                }
            }
        }).start();
    }

    /**
     * Decodes everything after the first comma. With no comma, indexOf gives -1 and start becomes
     * 0, so the whole string is decoded. With feedBack it posts progress 50 before decoding and
     * 100 after writing, then asks the media scanner to index the file. Any failure, including bad
     * base64, is only printed, so the caller gets no signal.
     */
    public static void saveBase64Image(String url, String imgData, String path, boolean feedBack) {
        try {
            //eventbus进度
            if (feedBack) {
                InJiexiInputEvent inJiexiInputEvent = new InJiexiInputEvent();
                inJiexiInputEvent.setUrl(url);
                inJiexiInputEvent.setProgress(50);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(inJiexiInputEvent);
            }
            int start = imgData.indexOf(',') + 1;
            byte[] bytes = Base64.decode(imgData.substring(start), Base64.DEFAULT);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            File currentFile = new File(path);
            OutputStream out = new FileOutputStream(currentFile);
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }
            if (feedBack) {
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PicInputEvent(url, 100));
                MediaScanUtil.scanFile(path, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            URL url;

            HttpURLConnection conn;
            try {
                if (!TextUtils.isEmpty(sourceUrl)) {
                    url = new URL(sourceUrl);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PicInputEvent(url.toString(), 40));

                    // Redirects are followed by hand, with automatic following turned off below,
                    // so Set-Cookie values from each 302 are sent on the next hop. At most 20 are
                    // followed, because redirects++ < 20 fails on the 21st.
                    int redirects = 0;
                    while (true) {
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9; 16s Build/PKQ1.190202.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/70.0.3538.111 Mobile Safari/537.36 YJBrowser5.8.0");
                        conn.setInstanceFollowRedirects(false);
                        if (!TextUtils.isEmpty(referer)) {
                            conn.setRequestProperty("Referer", referer);
                        }

                        if (!TextUtils.isEmpty(cookie)) {
                            conn.setRequestProperty("Cookie", cookie);
                        }
                        if (conn.getResponseCode() == 302) {
                            // Starting from an empty string keeps the concatenation below from
                            // producing the text null.
                            if (cookie == null) {
                                cookie = "";
                            }
                            for (int i = 1; conn.getHeaderField(i) != null; i++) {
                                if ("set-cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                                    //分号隔开   标准写法
                                    cookie += conn.getHeaderField(i) + ";";
                                }
                            }
                            String location = conn.getHeaderField("Location");
                            if (location != null && redirects++ < 20) {
                                url = new URL(url, location);
                                continue;
                            }
                        }
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            break;
                        } else {
                            // Any non-200 answer retries the same, possibly redirected, URL, first
                            // without the referer and then without the cookie. This includes a 302
                            // with no Location or one past the limit. With neither left, the loop
                            // stops. Example: a 403 with both set makes three requests before
                            // giving up. Cleared values stay cleared until the next startDownload.
                            if (!TextUtils.isEmpty(referer)) {
                                referer = null;
                            } else if (!TextUtils.isEmpty(cookie)) {
                                cookie = null;
                            } else {
                                break;
                            }
                        }
                    }

                    // Reached only after a break, so a final non-200 code becomes the failure
                    // message through the IOException catch.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }

                    //get image
                    InputStream inStream = conn.getInputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // The file at filePath is created or truncated, and each 1 KB chunk is
                        // flushed as it is written.
                        FileOutputStream outStream = new FileOutputStream(filePath);
                        try {
                            while ((len = inStream.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                                outStream.flush();
                            }
                        } finally {
                            outStream.close();
                        }
                    } finally {
                        inStream.close();
                    }
                    //eventbus进度
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PicInputEvent(sourceUrl));
                    MediaScanUtil.scanFile(filePath, context);

                    // An empty sourceUrl takes the else branch and makes no request at all.
                    resultMessage = context.getString(R.string.save_img_success);
                } else {
                    resultMessage = context.getString(R.string.save_file_fail);
                }
            } catch (IOException e) {
                resultMessage = context.getString(R.string.save_file_fail);
                e.printStackTrace();
            } catch (Exception e) {
                resultMessage = context.getString(R.string.save_file_fail);
                e.printStackTrace();
            }
            // 保存结果通知
            messageHandler.sendMessage(messageHandler.obtainMessage(0, resultMessage));
        }
    };


    /**
     * The no-argument Handler binds to the Looper of the thread that initialises ImageSaver's
     * static fields, so results sent from the download thread are toasted there; that thread must
     * have a Looper.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, (String) msg.obj);
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 保存Bitmap到文件: a new file in the image temp folder, named by the time and the format, so
     * no earlier download's file is written over.
     *
     * @param compressFormat
     * @throws IOException
     */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat) throws IOException {
        // mkdir creates only the last folder; if the parent is absent, opening the file below
        // throws FileNotFoundException.
        String dirPath = FileUtils.getImgTempDir();
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // Example: PNG at millisecond time t gives t.png, JPEG gives t.jpeg.
        File f = new File(fileDir, System.currentTimeMillis() + "." + compressFormat.name().toLowerCase());
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
        bitmap.compress(compressFormat, 100, out);
        out.flush();
        out.close();
        // The event carries sourceUrl, the URL of the last startDownload call, not anything tied
        // to this bitmap.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PicInputEvent(sourceUrl));
        MediaScanUtil.scanFile(f.getPath(), BaseApplication.getInstance());
    }
}
