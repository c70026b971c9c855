/*
 * Helpers for a browser module: they order launcher icons by stored positions, pick strings driven
 * by settings, clear caches and post-process M3U8 downloads made with Aria. For an encrypted
 * playlist, mergeTsFiles gets the key record from keysOf and chooses a record for each segment
 * through pickDecryptEntity. It writes a decrypted copy beside each segment, then joins the copies
 * (or, with no key, the segments themselves) into one .mp4 file. rewriteM3u8Keys uses the same key
 * record to point the playlist's unresolved key URI at the local key file. All methods are static
 * and keep no state between calls.
 */
package com.norvanex.moduleuser.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.M3U8Entity;
import com.arialyy.aria.m3u8.DecryptHelper;
import com.arialyy.aria.m3u8.TSDecryptEntity;
import com.arialyy.aria.util.ALog;
import com.arialyy.aria.util.FileUtil;
import com.example.moduledatabase.dao.LauncherIconPosDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconPosBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class M3u8Util {

    /**
     * Sorts the given list in place and returns that same instance. Any error is printed and
     * swallowed, so the caller may get the list partly tagged or unsorted.
     */
    public static ArrayList<LauncherIconBean> sortLauncherIcons(ArrayList<LauncherIconBean> dataSourceList) {
        try {
            List<LauncherIconPosBean> lists = LauncherIconPosDao.getAll();
            final ListIterator<LauncherIconPosBean> launcherIconPosBeanListIterator = lists.listIterator();
            while (launcherIconPosBeanListIterator.hasNext()) {
                try {
                    LauncherIconPosBean next = launcherIconPosBeanListIterator.next();
                    for (int i = 0; i < dataSourceList.size(); i++) {
                        // An icon matches a position row when its id equals the row's linkid and
                        // its url equals the row's type. Only the first matching icon is tagged;
                        // for example, row id 5 with linkid 2 and type "x" sets date "5" on the
                        // icon with id 2 and url "x".
                        if (next.getLinkid() == dataSourceList.get(i).getId() && TextUtils.equals(next.getType(), dataSourceList.get(i).getUrl())) {
                            dataSourceList.get(i).setDate("" + next.getId());
                            break;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Collections.sort(dataSourceList, new Comparator<LauncherIconBean>() {
                @Override
                public int compare(LauncherIconBean o1, LauncherIconBean o2) {
                    try {
                        // The date field now carries the row id as text. If either date fails to
                        // parse, the pair compares as equal and keeps its relative order.
                        int a = Integer.parseInt(o1.getDate());
                        int b = Integer.parseInt(o2.getDate());
                        return a - b;
                    } catch (Exception ex) {
                        return 0;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return dataSourceList;
    }


    public static String getVoiceAssistantUrl(Context mContext) {
        // The stored value indexes a two-entry array: 0 gives yuyin_2 and the default 1 gives
        // yuyin_3. Any other value throws ArrayIndexOutOfBoundsException.
        int read = SettingsStore.getInt("YUYINZHUSHOUv2", 1);
        String[] urls = new String[]{mContext.getString(R.string.yuyin_2),
                mContext.getString(R.string.yuyin_3)
        };

        return urls[read];
    }

    public static void clearCache(Context mContext) {
        String packageName = mContext.getPackageName();
        String[] cheDirs = new String[1];
        // This builds the app's private data path by hand under the system data directory, for
        // example /data/data/<package>/cache.
        String reateDir = Environment.getDataDirectory().getAbsolutePath() + "/data/";
        cheDirs[0] = reateDir + packageName + "/cache";
        for (int i = 0; i < cheDirs.length; i++) {
            AppUtils.deleteFile(cheDirs[i]);
        }
        // File.delete removes a directory only when it is empty, so this succeeds only if the
        // recursive delete above has already emptied it.
        mContext.getCacheDir().delete();
        WebViewCacheInterceptorInst.getInstance().clearCache();
        AppUtils.deleteFile(BrowserSettings.getInstance().getCachePath(mContext));


    }

    /**
     * 返回当前导航主页对应的名称
     */
    public static String getSelectedSearchTitle(Context mContext) {
        String selecturl = BrowserSettings.getInstance().getNaviUrl();
        int select = -1;
        String[] title = new String[]{mContext.getString(R.string.moren),
                mContext.getString(R.string.duba), mContext.getString(R.string.d2345),
                mContext.getString(R.string.sougou),
                mContext.getString(R.string.hao123),
                mContext.getString(R.string.customs)};
        String[] urls = new String[]{"file:///android_asset/pages/homepage.html",
                ApiUrls.solightUrl(),
                "http://m.2345.com", "https://m.sogou.com/", "https://m.hao123.com/", selecturl};

        select = urls.length - 1;
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].equals(selecturl)) {
                select = i;
                break;
            }
        }
        return title[select];
    }

    /**
     * Aria keeps a playlist's key in its M3U8Entity (keyUrl the key's address, keyPath the fetched
     * key file, method, iv) under TSDecryptEntity's field names: one entry, none without a key.
     */
    private static ArrayList<TSDecryptEntity> keysOf(DownloadEntity entity) {
        M3U8Entity m3u8Entity = entity.getM3U8Entity();
        ArrayList<TSDecryptEntity> keys = new ArrayList<>();
        // The Gson round trip copies the fields whose names match. A new list is built on each
        // call, so callers may remove entries from it.
        if (m3u8Entity.getKeyUrl() != null)
            keys.add(new Gson().fromJson(new Gson().toJson(m3u8Entity), TSDecryptEntity.class));
        return keys;
    }

    public static boolean mergeTsFiles(DownloadEntity entity, List<String> paths) {
        // Every ".m3u8" in the path becomes ".mp4", so "/a/v.m3u8" gives "/a/v.mp4". A path
        // without that text would be used unchanged as the output.
        String savePath = entity.getFilePath().replace(".m3u8", ".mp4");
        Log.d("M3u8Util", "开始合并文件");
        final long startTime = System.currentTimeMillis();
        File file = null;
        File filejm = null;
        FileInputStream fis;
        FileOutputStream outputStream = null;
        FileChannel foc = null, fic;
        String end = "";
        try {
            ArrayList<TSDecryptEntity> mTSDecryptEntitys = keysOf(entity);

            List<String> fileJMs = new LinkedList<>();
            // Segments are copied into decrypted ".xyz" files only when a key exists. Otherwise
            // end stays empty and the second loop joins the original segment files directly.
            if (mTSDecryptEntitys != null && mTSDecryptEntitys.size() > 0) {
                end = ".xyz";
                int index = 0;

                DecryptHelper decryptHelper = new DecryptHelper();
                for (String path : paths) {
                    TSDecryptEntity tsDecryptEntity = pickDecryptEntity(index, mTSDecryptEntitys);
                    File f = new File(path);
                    FileInputStream in = new FileInputStream(f);
                    int ava;
                    byte[] buffer;
                    try {
                        // For a local file, available() gives its remaining length, so the whole
                        // segment is read in one buffer. ava records that length for the raw
                        // writes below.
                        ava = in.available();
                        buffer = new byte[in.available()];
                        in.read(buffer);
                    } finally {
                        in.close();
                    }
                    filejm = new File(path + end);
                    outputStream = new FileOutputStream(filejm);
                    try {
                    // The raw bytes are written whenever there is no key record, the key file
                    // yields no bytes, or decryption returns null. This way each segment still
                    // gets an ".xyz" file.
                    if (tsDecryptEntity != null) {
                        byte[] keybyte = decryptHelper.getKeyByOath(tsDecryptEntity.getKeyPath());
                        if (keybyte != null) {
                            byte[] result = DecryptHelper.decrypt(buffer, ava, keybyte, tsDecryptEntity.getIv(), tsDecryptEntity.getMethod());
                            if (result == null) {
                                outputStream.write(buffer, 0, ava);
                            } else {
                                // too short to be a usable segment: leave the output empty
                                if (result.length < 3) {
                                    Log.e("error", path);
                                } else {
                                    outputStream.write(result);
                                }
                            }
                        } else {
                            outputStream.write(buffer, 0, ava);
                        }
                    } else {
                        outputStream.write(buffer, 0, ava);
                    }
                    } finally {
                        outputStream.close();
                    }
                    ALog.w("M3u8Util", "转码ts::" + path + "::" + (tsDecryptEntity != null ? tsDecryptEntity.getKeyUrl() : ""));

                    index++;
                }
            }
            long filePos = 0;
            try {

                file = new File(savePath);
                // A directory at the target path is removed so that a file can be created there.
                // FileOutputStream below truncates an existing file, so earlier output is
                // overwritten.
                if (file.exists() && file.isDirectory()) {
                    ALog.w("M3u8Util", String.format("路径【%s】是文件夹，将删除该文件夹", savePath));
                    FileUtil.deleteDir(file);
                }

                if (!file.exists()) {
                    FileUtil.createFile(file);
                }
                outputStream = new FileOutputStream(savePath);
                foc = outputStream.getChannel();

                // Segments are appended in the order of paths. A segment whose file is missing is
                // skipped without any error.
                for (String path : paths) {
                    ALog.w("M3u8Util", "转码ts 2::" + path);
                    filejm = new File(path + end);
                    if (filejm.exists()) {
                        fis = new FileInputStream(path + end);
                        try {
                        fic = fis.getChannel();
                        // transferFrom does not move the channel's position, so filePos tracks
                        // where each segment goes. For example, segments of 100 and 250 bytes land
                        // at 0 and 100, and filePos ends at 350.
                        foc.transferFrom(fic, filePos, filejm.length());
                        filePos += filejm.length();
                        } finally {
                            fis.close();
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (foc != null) {
                        foc.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ALog.d("M3u8Util", String.format("合并文件耗时：%sms", (System.currentTimeMillis() - startTime)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * This returns the last record whose peerIndex is at most index, which assumes the records are
     * in ascending peerIndex order. If index is below every peerIndex, it falls back to the first
     * record. For example, with peerIndex 0 and 10, index 12 gives the second record and index 5
     * gives the first.
     */
    private static TSDecryptEntity pickDecryptEntity(int index, ArrayList<TSDecryptEntity> mTSDecryptEntitys) {
        if (mTSDecryptEntitys.size() == 0)
            return null;
        TSDecryptEntity tsDecryptEntity = mTSDecryptEntitys.get(0);
        for (int i = 0; i < mTSDecryptEntitys.size(); i++) {
            if (index < mTSDecryptEntitys.get(i).peerIndex) {
                break;
            }
            tsDecryptEntity = mTSDecryptEntitys.get(i);
        }
        return tsDecryptEntity;
    }

    /**
     * 把URI="null"换成对应key文件的路径
     */
    public static void rewriteM3u8Keys(Context mContext, DownloadV2Bean info) {
        String filePath = info.getPath() + File.separator + info.getName();
        String content = FileUtils.readFile(filePath);
        if (TextUtils.isEmpty(content)) return;
        if (!content.contains("#EXT-X-KEY")) return;

        // Lines are split on "\n" only, so a CRLF file keeps "\r" on each line. Trailing empty
        // lines are dropped by split.
        String[] array = content.split("\n");
        List<DownloadEntity> downloadEntity = Aria.download(mContext).getDownloadEntity(info.getUrl());
        if (downloadEntity.size() > 0) {
            // When Aria has several entities for the URL, the last one in the list is used.
            DownloadEntity entity = downloadEntity.get(downloadEntity.size() - 1);
            ArrayList<TSDecryptEntity> mTSDecryptEntitys = keysOf(entity);
            StringBuilder stringBuilder = new StringBuilder();
            if (mTSDecryptEntitys.size() > 0) {
                for (String line : array) {
                    try {
                        // Each matching key line takes the path of the first remaining record,
                        // which is then removed, so successive key lines take successive records.
                        // Once the list is empty, get(0) throws, the empty catch ignores it, and
                        // the line is kept unchanged.
                        if (line.startsWith("#EXT-X-KEY") && line.contains("URI=\"null\"")) {
                            line = line.replace("URI=\"null\"", "URI=\"" + mTSDecryptEntitys.get(0).getKeyPath() + "\"");
                            mTSDecryptEntitys.remove(0);
                        }
                    } catch (Exception _e) {
                    }
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }

                // The file is rewritten only when a key record exists. Each line is written with a
                // trailing "\n", so the output always ends with a newline.
                FileUtils.writeFile(new File(filePath), stringBuilder.toString());
            }
        }
    }


}
