/*
 * Starts the app's screens from one place, mostly by building an explicit Intent with string
 * extras and calling startActivity on the caller's context. Two launches, the VIP code screen and
 * search, hand their URL over as an EventBus sticky event posted before the start, so the new
 * screen can pick it up after it registers. Before opening a duplicate, focusActivity and
 * openLightApp look for a live instance in the BaseApplication activity list, and the two
 * bring-to-front methods scan the system's running tasks. Each of these four shows a wait dialog
 * and moves the found task forward after a delay based on the BrowserSettings timestamp.
 */
package com.norvanex.moduleuser.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchActivityEvent;
import com.norvanex.modulebase.events.SearchVipEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.activitys.LightSysApp;
import com.norvanex.modulefunc.activitys.MusixActivity;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleplayer.activitys.VideoActivity;
import com.norvanex.moduletraslate.ui.Translate;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.norvanex.moduleuser.ui.activitys.ReadShelfActivity;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;
import com.norvanex.moduleuser.ui.activitys.SettingsActivity;
import com.norvanex.moduleuser.ui.activitys.ShareActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/**
 * The VIP code and news screens, whose classes are not part of this build, are started by class
 * name.
 */
public class ActivityLauncher {

    /**
     * Eagerly created shared instance returned by getInstance; it is the class's only field, so
     * the instance methods act only on their arguments and on global singletons.
     */
    private static final ActivityLauncher instance = new ActivityLauncher();

    /**
     * The URL reaches the VIP code screen only as a sticky SearchVipEvent, not as an extra. It is
     * posted before startActivity so it is already retained when that screen subscribes, and a
     * later call replaces the retained event of the same type.
     */
    public void openVipCode(Context mct, String url) {
        Intent intent = new Intent().setComponent(new ComponentName(mct, "com.norvanex.modulemovie.ui.activitys.LightVipCode"));
        SearchVipEvent event = new SearchVipEvent();
        event.setUrl(url);
        EventBus.getDefault().postSticky(event);
        mct.startActivity(intent);
    }

    public void openTranslate(Context mct) {
        Intent intent = new Intent(mct, Translate.class);
        mct.startActivity(intent);
    }

    /**
     * Opens VideoActivity with the URL, the title under "name" and "full" set to true;
     * playVideoSmall uses the same screen with "small" instead and no title.
     */
    public static void playVideoFullscreen(Context ctx, String url, String title) {
        Intent i = new Intent(ctx, VideoActivity.class);
        i.putExtra("url", url);
        i.putExtra("name", title);
        i.putExtra("full", true);
        ctx.startActivity(i);
    }


    /**
     * Maps the URL's file extension to a MIME type through the system MimeTypeMap, e.g. "a/b.mp4"
     * gives "video/mp4"; the result is null when the extension is not in the system's table.
     */
    public static String getMimeType(String url) {
        String parentString = null;
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (fileExtension != null) {
            parentString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        Log.i("bqt", "系统定义的MIME类型为：" + parentString);
        return parentString;
    }

    /**
     * Opens settings with both "tag" and "index" set to 0; openSettingsTab passes its tab through
     * SettingsActivity.EXTRA_TAG instead.
     */
    public static void openSettings(Context mContext) {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        intent.putExtra("tag", 0);
        intent.putExtra("index", 0);
        mContext.startActivity(intent);
    }

    //通过qq登录网页
    public static void openQqLogin(Context mct) {
        Intent intent = new Intent(mct, LoginActivity.class);
        intent.putExtra("tag", "qqlogin");
        mct.startActivity(intent);
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. The type comes from getMimeType,
     * so "x.pdf" asks for a PDF viewer; when the type is null, setDataAndType sends the data
     * alone. FLAG_ACTIVITY_NEW_TASK starts the handler in its own task rather than on the caller's
     * stack.
     */
    public static void openUrlExternally(Activity activityFrom, String url) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //FLAG_ACTIVITY_NEW_TASK
        intent.setAction(Intent.ACTION_VIEW);  //Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(url);   //url为你要链接的地址
        String myType = getMimeType(url);
        intent.setDataAndType(uri, myType);
        activityFrom.startActivity(intent);
    }


    public static void playVideoSmall(Context ctx, String url) {
        Intent i = new Intent(ctx, VideoActivity.class);
        i.putExtra("url", url);
        i.putExtra("small", true);
        ctx.startActivity(i);
    }

    public static void openBookmarksHistory(Context context) {
        Intent intent = new Intent(context, BookmarksHistoryActivity.class);
        intent.putExtra("index", 1);
        context.startActivity(intent);
    }

    public static ActivityLauncher getInstance() {
        return instance;
    }

    /**
     * Unlike openSettings, passes the tab index and a host URL under SettingsActivity's own extra
     * keys.
     */
    public static void openSettingsTab(Context mContext, int index, String url) {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        intent.putExtra(SettingsActivity.EXTRA_TAG, index);
        intent.putExtra(SettingsActivity.EXTRA_HOST, url);
        mContext.startActivity(intent);
    }

    /**
     * Starts nothing itself: it posts a plain, non-sticky HomeActivityEvent of type QRCODE, so
     * only subscribers registered at that moment receive it.
     */
    public static void openQrCode(Context context) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
    }

    public static void openReadShelf(Context context) {
        Intent intent = new Intent(context, ReadShelfActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true when a live activity whose class is exactly clz (a subclass does not match) is
     * in the BaseApplication list, and schedules its task to move to the front. Returns false
     * without starting anything, leaving the caller to open a new one. The caller context is cast
     * to AppCompatActivity for the wait dialog.
     */
    public boolean focusActivity(Context mct, Class<?> clz) {
        List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
        // Entries whose activity has been collected return null from get() and are skipped.
        for (int i = 0; i < task.size(); i++) {
            Activity activity = task.get(i).get();
            if (activity != null && activity.getClass() == clz) {
                WaitDialog.show((AppCompatActivity) mct, "wait..");
                long time = System.currentTimeMillis();
                time = BrowserSettings.getInstance().getTimestamp();
                // The delay is what remains of a 5000 ms window since the BrowserSettings
                // timestamp: a timestamp 2000 ms ago gives 3000 ms. Once the window has passed,
                // 800 ms is used instead.
                time = 5000 - (System.currentTimeMillis() - time);
                if (time <= 0) {
                    time = 800;
                }
                TipDialog.dismiss((int) time);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MOVE_TASK_NO_USER_ACTION marks the move as not a direct user action;
                            // any exception is printed and the move skipped.
                            android.app.ActivityManager am = (android.app.ActivityManager)
                                    activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
                            am.moveTaskToFront(activity.getTaskId(),
                                    android.app.ActivityManager.MOVE_TASK_NO_USER_ACTION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every open SearchActivity before starting a new one.
     * An error in that scan is caught, so the new search still opens.
     */
    public void openSearch(Context mct, String url) {
        try {
            List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
            for (int i = 0; i < task.size(); i++) {
                if (task.get(i).get() instanceof SearchActivity) {
                    task.get(i).get().finish();
                    BaseApplication.getInstance().removeActivity(task.get(i).get());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL goes to the new SearchActivity as a sticky SearchActivityEvent posted before the
        // start, so it is retained until that screen reads it.
        EventBus.getDefault().postSticky(new SearchActivityEvent(url));
        Intent intent = new Intent(mct, SearchActivity.class);
        mct.startActivity(intent);
    }

    public void openNewsLists(Context mct) {
        // SharedPrefs is initialised with the caller's context before the news screen is launched
        // by class name.
        SharedPrefs.init(mct);
        Intent intent = new Intent().setComponent(new ComponentName(mct, "com.norvanex.modulenews.NewListsActivity"));
        mct.startActivity(intent);
    }

    public void openMusix(Context mct) {
        Intent intent = new Intent(mct, MusixActivity.class);
        mct.startActivity(intent);
    }

    /**
     * Reuses an open LightApp only when its currentUrl equals the requested URL (TextUtils.equals,
     * so two nulls count as equal). A LightApp showing another URL does not match, and a new one
     * is started with the URL under "url".
     */
    public void openLightApp(Context mct, String url) {
        List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
        for (int i = 0; i < task.size(); i++) {
            Activity activity = task.get(i).get();
            if (activity != null && activity.getClass() == LightApp.class) {
                if (TextUtils.equals(((LightApp) activity).currentUrl, url)) {
                    WaitDialog.show((AppCompatActivity) mct, "wait..");
                    long time = System.currentTimeMillis();
                    time = BrowserSettings.getInstance().getTimestamp();
                    // Same delay rule as focusActivity: 5000 ms minus the time since the stored
                    // timestamp, or 800 ms when that is not positive.
                    time = 5000 - (System.currentTimeMillis() - time);
                    if (time <= 0) {
                        time = 800;
                    }
                    TipDialog.dismiss((int) time);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                android.app.ActivityManager am = (android.app.ActivityManager)
                                        activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
                                am.moveTaskToFront(activity.getTaskId(),
                                        android.app.ActivityManager.MOVE_TASK_NO_USER_ACTION);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, time);

                    // Returning here skips the new launch below, so the matching LightApp is shown
                    // instead of a second copy.
                    return;

                }
            }
        }
        Intent intent = new Intent(mct, LightApp.class);
        intent.putExtra("url", url);
        mct.startActivity(intent);

    }

    public void openLightSysApp(Context mct, String url) {
        Intent intent = new Intent(mct, LightSysApp.class);
        intent.putExtra("url", url);
        mct.startActivity(intent);

    }

    /**
     * Looks at up to 20 running tasks and brings forward the first whose base activity class name
     * contains "SeeVipActivity", after the same timed wait dialog. Nothing happens when none
     * matches.
     */
    public void bringVipActivityToFront(Context mct) {
        final android.app.ActivityManager activityManager = (android.app.ActivityManager) mct.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(20);
        // The list is reversed, so the scan begins from the end of what getRunningTasks returned,
        // and the break keeps only that first match.
        Collections.reverse(runningTaskInfos);
        for (final android.app.ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if (taskInfo.baseActivity.getClassName().contains("SeeVipActivity")) {
                WaitDialog.show((AppCompatActivity) mct, "wait..");
                long time = System.currentTimeMillis();
                time = BrowserSettings.getInstance().getTimestamp();
                time = 5000 - (System.currentTimeMillis() - time);
                if (time <= 0) {
                    time = 800;
                }
                TipDialog.dismiss((int) time);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MOVE_TASK_WITH_HOME also brings the home screen behind the moved
                            // task, unlike the NO_USER_ACTION flag used in focusActivity.
                            activityManager.moveTaskToFront(taskInfo.id, android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
                break;

            }

        }
    }

    /**
     * Same scan and timed move as bringVipActivityToFront, matching a base activity class name
     * containing "ReadFullscreenActivity".
     */
    public void bringReadFullscreenToFront(Context mct) {
        final android.app.ActivityManager activityManager = (android.app.ActivityManager) mct.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(20);
        Collections.reverse(runningTaskInfos);
        for (final android.app.ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if (taskInfo.baseActivity.getClassName().contains("ReadFullscreenActivity")) {
                WaitDialog.show((AppCompatActivity) mct, "wait..");
                long time = System.currentTimeMillis();
                time = BrowserSettings.getInstance().getTimestamp();
                time = 5000 - (System.currentTimeMillis() - time);
                if (time <= 0) {
                    time = 800;
                }
                TipDialog.dismiss((int) time);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activityManager.moveTaskToFront(taskInfo.id, android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
                break;

            }

        }
    }

    /**
     * Both titles pass through AppUtils.stripHtml. All three values lose every space and are then
     * URL-encoded as UTF-8, so "a b&c" becomes "ab%26c". Any exception from stripping, encoding or
     * startActivity is swallowed, and the share screen simply does not open.
     */
    public void shareContent(Context mContext, String title, String webtitle, String url) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        try {
            intent.putExtra("title", URLEncoder.encode(AppUtils.stripHtml(title).replaceAll(" ", ""), "utf-8"));
            intent.putExtra("webtitle", URLEncoder.encode(AppUtils.stripHtml(webtitle).replaceAll(" ", ""), "utf-8"));
            intent.putExtra("url", URLEncoder.encode(url.replaceAll(" ", ""), "utf-8"));
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

}
