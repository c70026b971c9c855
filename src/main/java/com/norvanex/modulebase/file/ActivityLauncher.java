/*
 * Starts the app's screens with explicit intents that name each target class as a string, mostly
 * in the calling context's own package and once in another app's package. Extras such as query,
 * url, ua, play and the guide positions are attached only when the target reads them.
 * openSubscription starts nothing; it posts a HomeActivityEvent to the default EventBus for a
 * subscriber to act on. openMain, openDlna and openSettle cast the context to Activity, so they
 * need an Activity context. The other methods call startActivity on the context directly.
 */
package com.norvanex.modulebase.file;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityLauncher {

    /**
     * Extra keys under which openGuide stores its two int positions; the receiving screen reads
     * them by the same names.
     */
    public static String HOME_POS_KEY = "ho_pos";
    public static String VER_POS_KEY = "ver_pos";

    /**
     * Runs DeviceUtils.prepareLaunch before the intent is built. The component pairs the context's
     * package with a class name, so the intent resolves only inside this package.
     * TextUtils.isEmpty treats null as empty, so openMain(ctx, "") and openMain(ctx, null) both
     * start the screen without a query extra. A non-Activity context throws ClassCastException at
     * the cast.
     */
    public static void openMain(Context mct, String value) {
        DeviceUtils.prepareLaunch(mct);
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mct.getPackageName(), "cn.vellanex.MainActivity");
        if (!TextUtils.isEmpty(value))
            intent.putExtra("query", value);
        intent.setComponent(cn);
        ((Activity) mct).startActivity(intent);
    }


    /**
     * Brings the main screen to the front, as openMain does; a non-empty query is opened there.
     */
    public static void launchHome(Context context, String query) {
        openMain(context, query);
    }

    /**
     * Opens url on the main screen. The main screen opens it like any other link: it takes no
     * per-link user agent or private mode, so ua and incognito are not passed on.
     */
    public static void launchUrl(Context context, String url, String ua, boolean incognito) {
        openMain(context, url);
    }

    /**
     * Follows the same steps as openMain, but the non-empty value goes under "media_url".
     */
    public static void openDlna(Context mct, String value) {
        DeviceUtils.prepareLaunch(mct);
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mct.getPackageName(), "com.vellanex.hapdlna.MainActivity");
        if (!TextUtils.isEmpty(value))
            intent.putExtra("media_url", value);
        intent.setComponent(cn);
        ((Activity) mct).startActivity(intent);
    }

    /**
     * Unlike openMain, it skips prepareLaunch, but it still needs an Activity context for the
     * cast.
     */
    public static void openSettle(Context mct) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mct.getPackageName(), "com.norvanex.moduleuser.ui.activitys.SettleActivity");
        intent.setComponent(cn);
        ((Activity) mct).startActivity(intent);
    }

    /**
     * Any tracked activity whose local class name contains "ReadFullscreenActivity" is finished
     * and dropped from BaseApplication's list before the new one starts. References already
     * cleared (get() returns null) are skipped.
     */
    public static void openReadFullscreen(Context mContext, String url, String ua, boolean play) {
        List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
        for (int i = 0; i < task.size(); i++) {
            if (task.get(i).get() != null && task.get(i).get().getLocalClassName().contains("ReadFullscreenActivity")) {
                task.get(i).get().finish();
                BaseApplication.getInstance().removeActivity(task.get(i).get());
            }
        }

        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mContext, "com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity");
        intent.setComponent(cn);
        // url is put even when null or empty. The "play" and "ua" extras are present only when
        // set, so the receiver sees no "play" key when play is false.
        intent.putExtra("url", url);
        if (play)
            intent.putExtra("play", true);
        if (!TextUtils.isEmpty(ua))
            intent.putExtra("ua", ua);
        mContext.startActivity(intent);
    }

    /**
     * The context is not used. The fixed payload of the NEWINTENT event tells the subscriber which
     * screen to show.
     */
    public static void openSubscription(Context context) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "dingyue"));
    }

    /**
     * Any url beginning with "http", "https" included, goes under "url"; anything else goes under
     * "programstring". A null url throws NullPointerException at startsWith.
     */
    public static void openLightApp(Context context, String url) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), "com.norvanex.modulecommon.activitys.LightApp");
        intent.setComponent(cn);
        if(url.startsWith("http")){
            intent.putExtra("url", url);
        }else{
            intent.putExtra("programstring", url);
        }
        context.startActivity(intent);
    }

    public static void openTvPlay(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), "browser.VipPlace.TvPlayActivity");
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * The target component sits in another app's package. If that app is not installed,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openXunlei(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.xunlei.downloadprovider", "com.xunlei.downloadprovider.launch.LaunchActivity");
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    public static void openGuide(Context context, int homePos, int verPos) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), "browser.ui.activities.GuideActivity");
        intent.setComponent(cn);
        intent.putExtra(HOME_POS_KEY, homePos);
        intent.putExtra(VER_POS_KEY, verPos);
        context.startActivity(intent);
    }

    public static void startBigBang(Context context, String encode) {
        startBigBangAutoCopy(context, encode, false);
    }

    /**
     * Every exception from building or starting the intent is swallowed, so a failed start does
     * nothing visible. startBigBang calls this with fromautocopy set to false.
     */
    public static void startBigBangAutoCopy(Context context, String encode, boolean fromautocopy) {
        try {
            Intent intent1 = new Intent();
            ComponentName cn = new ComponentName(context.getPackageName(), "com.baoyz.bigbang.core.BigBangActivity");
            intent1.setComponent(cn);
            intent1.putExtra("extra", encode);
            intent1.putExtra("fromautocopy", fromautocopy);
            context.startActivity(intent1);
        } catch (Exception e) {

        }
    }

    public static void openDuoLa(Context mContext) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mContext.getPackageName(), "com.norvanex.luntan.DuoLaActivity");
        intent.setComponent(cn);
        // NEW_DOCUMENT together with MULTIPLE_TASK gives each call its own task in recents instead
        // of reusing an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    public static void openVideoTogether(Context mContext,String url) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mContext.getPackageName(), "com.norvanex.moduleplayer.activitys.VideoTogetherActivity");
        intent.setComponent(cn);
        intent.putExtra("url",url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    /**
     * "full" is always true. setFlags puts NEW_TASK in place of any earlier flags, which is what
     * lets a non-Activity context start it; FileOpener passes the application object.
     */
    public static void openVideoPlayer(Context mContext, String url, String name) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(mContext.getPackageName(), "com.norvanex.moduleplayer.activitys.VideoActivity");
        intent.setComponent(cn);
        intent.putExtra("url",url);
        intent.putExtra("name",name);
        intent.putExtra("full",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Brings the main screen to the front, as openMain does. */
    public static void launch(Context context, String query) {
        openMain(context, query);
    }
}
