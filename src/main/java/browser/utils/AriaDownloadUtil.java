/*
 * Creates, starts, stops, restarts and resumes downloads for DownloadV2Bean records through the
 * Aria library, returning Aria task ids where a task is created. Methods choose a path by URL
 * scheme or file-name suffix and gather request headers into an HttpOption from the record, the
 * caller or the HomeActivity web view. HLS playlists also get an M3U8VodOption wired to the nested
 * converters, which resolve relative variant, segment and key URLs against the playlist URL.
 * Several methods write Aria's shared download config, so their settings carry over to later
 * tasks.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.HomeActivity;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.processor.IBandWidthUrlConverter;
import com.arialyy.aria.core.processor.IKeyUrlConverter;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.search.ImageSaver;
import com.norvanex.modulemain.R;

import java.io.File;
import java.net.HttpCookie;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AriaDownloadUtil {

    /**
     * Passed to most Aria calls and cast to Activity, AppCompatActivity or HomeActivity in several
     * methods; it is null after the no-argument constructor.
     */
    Context mContext;

    /**
     * Passed to merge() on every M3U8VodOption built here, and nothing here changes it from false.
     */
    boolean margin = false;

    private AriaDownloadUtil mInstance = null;

    public AriaDownloadUtil() {
    }

    //初始化

    public AriaDownloadUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 获取实例
     */
    public synchronized AriaDownloadUtil getInstance(Context context) {
        // The first call creates and caches a helper for the given context; later calls on the
        // same object return it and ignore their argument.
        if (mInstance == null) {
            mInstance = new AriaDownloadUtil(context);
        }
        return mInstance;
    }


    /**
     * A non-numeric task id makes parseLong throw before Aria is reached.
     */
    public void stopDownload(DownloadV2Bean info) {
        Aria.download(mContext)
                .load(Long.parseLong(info.getTaskid())).stop();
    }

    /**
     * Non-m3u8 tasks first switch the shared config out of block mode, while the m3u8 path leaves
     * block mode as the last call set it.
     */
    public void restartDownload(DownloadV2Bean info) {
        if (info.getName().endsWith("m3u8")) {
            M3U8VodOption m3U8VodOption = new M3U8VodOption();
            m3U8VodOption.merge(margin)
                    .generateIndexFile();
            m3U8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
            m3U8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter(info.getUrl()));
            Aria.download(mContext)
                    .load(Long.parseLong(info.getTaskid()))
                    .m3u8VodOption(m3U8VodOption)
                    .reStart();
        } else {
            Aria.get(mContext).getDownloadConfig().setUseBlock(false);
            Aria.download(mContext)
                    .load(Long.parseLong(info.getTaskid()))
                    .reStart();
        }
    }

    /**
     * Drops the first and last characters, then splits on commas and '=': "{a=1,b=2}" gives a→1
     * and b→2, but "{a=1, b=2}" gives the key " b" with its space. A value containing '=' keeps
     * only the text before it, a later duplicate key replaces the earlier one, and a pair with no
     * '=', as in "{}", makes the [1] index throw.
     */
    public Map<String, String> parseHeaders(String headers) {
        String[] pairs = headers.substring(1, headers.length() - 1).split(",");
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            String key = pair.split("=")[0];
            String value = pair.split("=")[1];
            map.put(key, value);
        }
        return map;
    }

    /**
     * Headers come from the web view's stored headers for this URL plus a Referer of its current
     * page; if the context is not a HomeActivity the cast throws and is logged, and the task is
     * created with no headers.
     */
    public long createTask(DownloadV2Bean info) {
        HttpOption option = new HttpOption();
        try {
            Map<String, String> map = ((HomeActivity) mContext).webView.getDownloadHead(info.getUrl());
            if (map != null) {
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    option.addHeader(key, value);
                }
            }
            if (((HomeActivity) mContext).webView != null)
                option.addHeader("Referer", ((HomeActivity) mContext).webView.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long t = 0;
        if (info.getName().endsWith("m3u8")) {
            M3U8VodOption m3U8VodOption = new M3U8VodOption();
            m3U8VodOption.merge(margin)
                    .generateIndexFile();
            m3U8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
            m3U8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter(info.getUrl()));
            t = Aria.download(mContext)
                    .load(info.getUrl())     //读取下载地址
                    .setFilePath(info.getPath() + File.separator + info.getName(), true) //设置文件保存的完整路径
                    .m3u8VodOption(m3U8VodOption)      //设置m3u8点播参数，只对m3u8点播任务有效
                    .option(option)
                    .create();
        } else {
            t = Aria.download(mContext)
                    .load(info.getUrl())     //读取下载地址
                    .option(option)
                    .setFilePath(info.getPath() + File.separator + info.getName()) //设置文件保存的完整路径
                    .create();
        }
        return t;
    }


    /**
     * Returns an Aria task id when a task is created, but the current time in milliseconds for
     * data:, blob: and image names, which bypass Aria. The casts in the data: and image branches
     * sit outside any try, so those branches need an Activity context.
     */
    public long startDownload(DownloadV2Bean info, String usrId, String refer, int type) {
        // type becomes the shared thread count, but both Aria branches below overwrite it (4 for
        // m3u8, 1 otherwise), so it lasts only after the data:, blob: and image branches.
        Aria.get(BaseApplication.getAppContext()).getDownloadConfig().setConvertSpeed(true);

        Aria.get(BaseApplication.getAppContext()).getDownloadConfig().setThreadNum(type);

        long t = 0;

        if (info.getUrl().startsWith("data:")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageSaver.saveBase64Image(info.getUrl(), info.getUrl(), info.getPath() + File.separator + info.getName(), false);
                }
            });
            t = System.currentTimeMillis();

        } else if (info.getUrl().startsWith("blob:")) {
            // The script runs in the page: it fetches the blob, reads it as a data URL and passes
            // URL, target path and data to JSInterface.base64DownBack. Path and URL go through
            // escapeJs because they sit inside single-quoted JS literals; non-200 replies and
            // network errors hit empty handlers, so nothing is reported back.
            String   js="javascript: var xhr = new XMLHttpRequest();" +
                    "var path='" + escapeJs(info.getPath() + File.separator + info.getName()) + "';" +
                    "xhr.open('GET', '" + escapeJs(info.getUrl()) + "', true);" +
                    "xhr.setRequestHeader('Content-type','application/sb3');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "if (this.status == 200) {" +
                    "var blobPdf = this.response;" +
                    "var reader = new FileReader();" +
                    "reader.readAsDataURL(blobPdf);" +
                    " reader.onloadend = function() {" +
                    " base64data = reader.result;" +
                    "console.log(base64data);" +
                    " JSInterface.base64DownBack('"+escapeJs(info.getUrl())+"',path,base64data);" +
                    "} " +
                    "}else{" +
                    "}};" +
                    "xhr.onerror=function(data){" +
                    "};" +
                    "xhr.send();";
            // Runs 50 ms later on the app handler: shows a wait dialog, calls
            // TipDialog.dismiss(20000), posts a sticky progress-20 event for this URL, then
            // injects the script. A context that is not a HomeActivity throws here and is only
            // logged.
            com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.injiema));
                        TipDialog.dismiss(20000);
                        InJiexiInputEvent s = new InJiexiInputEvent();
                        s.setUrl(info.getUrl());
                        s.setProgress(20);
                        EventBus.getDefault().postSticky(s);
                        ((HomeActivity) mContext).webView.loadJs(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            t = System.currentTimeMillis();
        } else if (info.getName().endsWith("png") || info.getName().endsWith("jpeg") || info.getName().endsWith("jpg")
                || info.getName().endsWith("gif")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The png, jpeg, jpg and gif suffixes are matched case-sensitively, and
                    // ImageSaver receives the cookie string and referer.
                    ImageSaver.startDownload(mContext, info.getUrl(), info.getPath() + File.separator + info.getName(), usrId, refer);
                }
            });
            t = System.currentTimeMillis();
        } else {


            // Referer and Cookie each have their own try. An exception from the web-view header
            // lookup skips the Cookie step too, but task creation still runs.
            HttpOption option = new HttpOption();

            try {
                if (!TextUtils.isEmpty(refer)) {
                    try {
                        // Referer is sent only when one URL path contains the other and the name
                        // lacks ".m3u8": page /v/watch with file /v/watch/clip.mp4 qualifies,
                        // while /img/a.jpg does not. A refer with an empty path matches every URL,
                        // since any string contains the empty one.
                        String prhos = new URL(refer).getPath();
                        String dhos = new URL(info.getUrl()).getPath();
                        if ((prhos.contains(dhos) || dhos.contains(prhos))
                                && !info.getName().contains(".m3u8"))
                            option.addHeader("Referer", refer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(info.getUserAgent()))
                    option.addHeader("User-agent", info.getUserAgent());
                Map<String, String> map = ((HomeActivity) mContext).webView.getDownloadHead(info.getUrl());
                if (map != null) {
                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        option.addHeader(key, value);
                    }
                }


                if (!TextUtils.isEmpty(usrId)) {
                    try {
                        // parse serves only as a check: if usrId is not a cookie string it throws
                        // and no Cookie header is added. The raw string is sent, not the parsed
                        // result.
                        HttpCookie.parse(usrId);
                        option.addHeader("Cookie", usrId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // HLS tasks use four threads, block mode, failed-segment skipping, a max TS queue of
            // 333 and all three converters with Aria's default conversion off.
            if (info.getName().endsWith("m3u8")) {
                Aria.get(BaseApplication.getAppContext()).getDownloadConfig().setThreadNum(4);

                Aria.get(mContext).getDownloadConfig().setUseBlock(true);
                M3U8VodOption m3U8VodOption = new M3U8VodOption();
                m3U8VodOption.merge(margin).generateIndexFile().ignoreFailureTs();
                m3U8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
                m3U8VodOption.setMaxTsQueueNum(333);
                m3U8VodOption.setKeyUrlConverter(new KeyUrlConverter());
                m3U8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter(info.getUrl())).setUseDefConvert(false);
                t = Aria.download(mContext)
                        .load(info.getUrl())     //读取下载地址
                        .setFilePath(info.getPath() + File.separator + info.getName(), true) //设置文件保存的完整路径
                        .m3u8VodOption(m3U8VodOption)      //设置m3u8点播参数，只对m3u8点播任务有效
                        .option(option)
                        .create();
            } else {
                // Plain files get non-block mode and a single thread in the shared config.
                Aria.get(mContext).getDownloadConfig().setUseBlock(false);
                Aria.get(mContext).getDownloadConfig().setThreadNum(1);
                t = Aria.download(mContext)
                        .load(info.getUrl())     //读取下载地址
                        .option(option)
                        .setFilePath(info.getPath() + File.separator + info.getName()) //设置文件保存的完整路径
                        .create();
            }
        }
        return t;
    }

    /**
     * Like createTask, but the only header is the record's User-agent.
     */
    public long createTaskWithUserAgent(DownloadV2Bean info) {
        HttpOption option = new HttpOption();
        try {
            if (!TextUtils.isEmpty(info.getUserAgent()))
                option.addHeader("User-agent", info.getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long t = 0;
        if (info.getName().endsWith("m3u8")) {
            M3U8VodOption m3U8VodOption = new M3U8VodOption();
            m3U8VodOption.merge(margin)
                    .generateIndexFile();
            m3U8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
            m3U8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter(info.getUrl()));
            t = Aria.download(mContext)
                    .load(info.getUrl())     //读取下载地址
                    .setFilePath(info.getPath() + File.separator + info.getName(), true) //设置文件保存的完整路径
                    .m3u8VodOption(m3U8VodOption)      //设置m3u8点播参数，只对m3u8点播任务有效
                    .option(option)
                    .create();
        } else {
            t = Aria.download(mContext)
                    .load(info.getUrl())     //读取下载地址
                    .option(option)
                    .setFilePath(info.getPath() + File.separator + info.getName()) //设置文件保存的完整路径
                    .create();
        }
        return t;
    }

    /**
     * Sends User-agent, and the extra field as a cookie, when each is non-empty. The m3u8 options
     * match startDownload's except the queue size, and thread count and block mode keep whatever
     * values they already hold.
     */
    public void resumeDownload(DownloadV2Bean info) {
        HttpOption option = new HttpOption();
        try {
            if (!TextUtils.isEmpty(info.getUserAgent()))
                option.addHeader("User-agent", info.getUserAgent());
            if (!TextUtils.isEmpty(info.getExtra()))
                option.addHeader("cookie", info.getExtra());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (info.getName().endsWith("m3u8")) {
            M3U8VodOption m3U8VodOption = new M3U8VodOption();
            m3U8VodOption.ignoreFailureTs();
            m3U8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
            m3U8VodOption.setKeyUrlConverter(new KeyUrlConverter());
            m3U8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter(info.getUrl())).setUseDefConvert(false);
            m3U8VodOption.generateIndexFile();
            m3U8VodOption.merge(margin);
            Aria.download(mContext)
                    .load(Long.parseLong(info.getTaskid()))
                    .option(option)
                    .m3u8VodOption(m3U8VodOption)      //设置m3u8点播参数，只对m3u8点播任务有效
                    .resume();
        } else {
            Aria.download(mContext)
                    .load(Long.parseLong(info.getTaskid()))
                    .option(option)
                    .resume();
        }
    }

    // 转义后放入单引号包裹的 JS 字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    /**
     * m3u8二级列表ts文件地址转换器
     */
    public static class VodTsUrlConverter implements IVodTsUrlConverter {

        /**
         * Posts a non-sticky event with the playlist URL, then resolves each segment against it in
         * place and returns the same list. Against .../a/index.m3u8, seg1.ts becomes
         * .../a/seg1.ts. Absolute entries stay as they are, and an entry that fails to resolve is
         * logged and kept.
         */
        @Override
        public List<String> convert(String m3u8Url, List<String> tsUrls) {
            InJiexiInputEvent s = new InJiexiInputEvent();
            s.setUrl(m3u8Url);
            EventBus.getDefault().post(s);
            for (int i = 0; i < tsUrls.size(); i++) {
                try {
                    String subFileUrl = new URL(new URL(m3u8Url), tsUrls.get(i)).toString();
                    tsUrls.set(i, subFileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return tsUrls;
        }
    }


    static class BandWidthUrlConverter implements IBandWidthUrlConverter {

        /**
         * The record's download URL from construction; both events report it instead of the
         * m3u8Url argument.
         */
        private String url;

        BandWidthUrlConverter(String url) {
            this.url = url;
        }

        /**
         * Resolves the variant URL against the playlist URL, posting the same event before and
         * after; on failure the input is returned unchanged.
         */
        @Override
        public String convert(String m3u8Url, String bandWidthUrl) {
            InJiexiInputEvent s = new InJiexiInputEvent();
            s.setUrl(url);
            EventBus.getDefault().post(s);

            try {
                bandWidthUrl = new URL(new URL(m3u8Url), bandWidthUrl).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            EventBus.getDefault().post(s);
            return bandWidthUrl;
        }
    }

    /**
     * m3u8二级列表密钥地址转换器
     */
    public static class KeyUrlConverter implements IKeyUrlConverter {

        /**
         * A resolution failure is swallowed, and the key URL is then logged at error level and
         * returned as given.
         */
        @Override
        public String convert(String m3u8Url, String tsListUrl, String keyUrl) {
            try {
                keyUrl = new URL(new URL(m3u8Url), keyUrl).toString();
            } catch (Exception e) {
            }
            Log.e("m3u8Url4", keyUrl);
            return keyUrl;
        }
    }
}
