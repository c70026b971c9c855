/*
 * Extends the library VideoView into an ExoPlayer-backed player that remembers playback positions
 * and can move its player container into a floating window. startPlay reads a saved position from
 * PlayerHistoryDao, and pause and release write duration and position back on a pool thread.
 * startTinyScreen and startTinyScreenInwindow detach mPlayerContainer, wrap it in a
 * TCControllerFloat added through the WindowManager, and persist the float's position and size in
 * SharedPrefs. stopTinyScreen and takeBackPlayerContainer reverse that. startFullScreen records
 * the orientation, the brightness and which float mode was active, so stopFullScreen can restore
 * them and reopen the float a second later.
 */
package com.norvanex.moduleplayer.sysplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.videocontroller.StandardVideoController;
import com.norvanex.moduleplayer.videocontroller.WebVideoController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.exo.ExoMediaPlayer;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class SuperPlayerView extends VideoView {

    /**
     * Op code passed to checkOp on devices below Android M, where Settings.canDrawOverlays is not
     * used.
     */
    private final int OP_SYSTEM_ALERT_WINDOW = 24;
    private Context mContext;
    private TCControllerFloat mControllerFloat;
    /**
     * getWindowManager replaces this and mWindowParams each time a float mode is entered. The
     * float callbacks then change mWindowParams in place and push it back with updateViewLayout.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Display metrics captured in the constructor; onSizeChanged clamps the float's width and
     * height against them.
     */
    private DisplayMetrics dm2;

    /**
     * Controller most recently passed to setVideoController, kept so release and the next
     * setVideoController can tear it down.
     */
    BaseVideoController mediaController;

    public BaseVideoController getMediaController() {
        return mediaController;
    }

    @Override
    public void setUrl(String url) {
        // Delegates with null headers, so getHeaders returns null after a plain setUrl.
        setUrlWith(url, null);
    }

    /**
     * Stores the headers next to the URL so getHeaders returns what the base class was given. A
     * view left GONE is made visible first.
     */
    public void setUrlWith(String url, Map<String, String> headers) {
        if (getVisibility() == View.GONE) {
            setVisibility(VISIBLE);
        }
        this.urlHeaders = headers;
        super.setUrl(url, headers);
    }

    public String getUrl() {
        return mUrl;
    }


    Map<String, String> urlHeaders;

    public Map<String, String> getHeaders() {
        return urlHeaders;
    }


    /**
     * Every constructor sets the ExoPlayer factory through initConfig before any player is
     * created. It also keeps the context that getBrightness and stopFullScreen later cast to
     * Activity.
     */
    public SuperPlayerView(@NonNull Context context) {
        super(context);
        dm2 = getResources().getDisplayMetrics();
        initConfig();
        this.mContext = context;


    }

    public SuperPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        dm2 = getResources().getDisplayMetrics();
        initConfig();
        this.mContext = context;
    }

    public SuperPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dm2 = getResources().getDisplayMetrics();
        initConfig();
        this.mContext = context;
    }

    /** A video in the play history goes on from the position stored there (keyed without query). */
    @Override
    protected boolean startPlay() {
        // With an empty URL, whatever position is already in mCurrentPosition is kept.
        if (!TextUtils.isEmpty(mUrl)) {
            mCurrentPosition = PlayerHistoryDao.getPosition(FileUtils.normalizeUrl(mUrl));
        }
        return super.startPlay();
    }

    /**
     * Compares the class name of the first running task's top activity with the context's simple
     * class name, and a substring match counts as on top. It needs getRunningTasks to return at
     * least one task, or get(0) throws.
     */
    private boolean isTopActivity(Context mct) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) mct.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(mct.getClass().getSimpleName())) {
            isTop = true;
        }
        return isTop;
    }

    @Override
    public boolean isPlaying() {
        // False until initPlayer has created mMediaPlayer.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Returns the stored position field, which startPlay loads and replay adjusts, rather than
     * querying the player.
     */
    public long getpos() {
        return mCurrentPosition;
    }

    @Override
    public void replay(boolean resetPosition) {
        // Restarts preparation from zero when resetPosition is set. Otherwise it restarts 4653
        // past the last stored position, so 60000 becomes 64653. The display is re-added and the
        // screen kept on, as at a normal start.
        if (resetPosition) {
            mCurrentPosition = 0;
        } else {
            mCurrentPosition += 4653;
        }
        addDisplay();
        startPrepare(true);
        mPlayerContainer.setKeepScreenOn(true);
    }

    public void addTextureView(Surface surfaceTexture) {
        // Requires initPlayer to have run, since mMediaPlayer is dereferenced without a check.
        mMediaPlayer.setSurface(surfaceTexture);
    }

    private void initConfig() {
        // Installs the ExoPlayer-based factory that initPlayer later reaches through
        // mPlayerFactory.
        setPlayerFactory(ExoMediaPlayerFactory.create());
    }

    @Override
    protected void initPlayer() {
        // The player is built in a fixed order: listener and init options, then a custom load
        // control and renderers factory, then mMediaPlayer.initPlayer(), and finally setOptions.
        // The Exo-specific parts are handed over before initPlayer so the player it builds uses
        // them.
        mMediaPlayer = mPlayerFactory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        setInitOptions();
        try {
            // Buffers at least 200 s and at most 450 s of media. Playback starts after 1.5 s is
            // buffered, and resumes after 2 s following a rebuffer.
            DefaultLoadControl defaultLoadControl
                    = new DefaultLoadControl
                    .Builder()
                    .setBufferDurationsMs(200000
                            , 450000
                            , 1500
                            , 2000)
                    .build();
            // Extension renderers are preferred over the platform decoders when both can play a
            // format.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext())
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            ((ExoMediaPlayer) mMediaPlayer).setRenderersFactory(renderersFactory);
            ((ExoMediaPlayer) mMediaPlayer).setLoadControl(defaultLoadControl);
        } catch (Exception e) {
            // If the player is not an ExoMediaPlayer, the cast throws here and the library
            // defaults stay in place.
            e.printStackTrace();
        }
        mMediaPlayer.initPlayer();

        setOptions();
    }

    /**
     * When set, stopTinyScreen(boolean) also posts a RemovePlayViewEvent(true).
     */
    boolean fromYouXuanClose = false;

    public boolean isFromYouXuanClose() {
        return fromYouXuanClose;
    }

    public void setFromYouXuanClose(boolean fromYouXuanClose) {
        this.fromYouXuanClose = fromYouXuanClose;
    }

    public void stopTinyScreen(boolean hand) {
        // This is the closing path used by the float's onClose. The event is posted first, hand
        // pauses playback, and then the float is torn down.
        if (fromYouXuanClose) {
            //优选界面  表示假关闭
            RemovePlayViewEvent removePlayViewEvent = new RemovePlayViewEvent(true);
            EventBus.getDefault().post(removePlayViewEvent);
        }
        if (hand)
            pause();
        stopTinyScreen();
    }

    /** Moves mPlayerContainer out of the float and back into this view at match_parent size. */
    private void takeBackPlayerContainer() {
        // The container is detached from the float before it is added back here, because a view
        // can have only one parent.
        mControllerFloat.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(-1, -1));
        mIsTinyScreen = false;
        setPlayerState(10);
    }

    @Override
    public void stopTinyScreen() {

        // Every failure in this method is swallowed, so callers get no signal when the float was
        // not removed.
        try {
            if (!mIsTinyScreen) {
                return;
            }


            ViewGroup contentView = getContentView();
            if (contentView == null) {
                return;
            }
            // When the float reports music mode, it stays open and nothing else here runs.
            if (mControllerFloat.isMusic())
                return;

            // The float window is removed before the container is taken back, so the container
            // leaves a detached parent.
            mWindowManager.removeView(mControllerFloat);
            takeBackPlayerContainer();
            Context viewContext = getContext();

            // A host whose class name contains MainActivity is restarted only when it is not
            // already on top. A context that is not an Activity gets a failure toast instead.
            if (viewContext.getClass().getSimpleName().contains("MainActivity")) {
                if (!isTopActivity(viewContext)) {
                    if (viewContext instanceof Activity) {
                        Intent intent = new Intent(BaseApplication.getInstance(), viewContext.getClass());
                        this.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(viewContext, "悬浮播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            // For other hosts, every live activity of the same class as the view's context has its
            // task brought to the front after a delay.
            List<WeakReference<Activity>> task = BaseApplication.getInstance().getActivities();
            for (int i = 0; i < task.size(); i++) {
                Activity activity = task.get(i).get();

                if (activity != null && activity.getClass() == viewContext.getClass()) {
                    long currentTimeMillis = BrowserSettings.getInstance().getTimestamp();
                    // The delay is whatever remains of 5000 ms since the BrowserSettings
                    // timestamp, or 80 ms once that time has passed. A timestamp 2000 ms old gives
                    // 3000 ms, and one 6000 ms old gives 80 ms.
                    long time = 5000 - (System.currentTimeMillis() - currentTimeMillis);
                    if (time <= 0)
                        time = 80;
                    // new Handler() binds to the calling thread's looper, so this must run on a
                    // thread that has one.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    try {
                                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                                        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            time);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void pause() {
        super.pause();
        // Duration and position are both read here, before the task runs on the pool thread.
        long duration = getDuration();
        long pos = getpos();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                PlayerHistoryDao.updatePosition(mUrl, duration, pos);
            }
        });
        // Cutout mode for the host activity is reapplied on every pause.
        BrowserSettings.applyCutoutMode(getActivity());
    }

    @Override
    public void release() {
        // Leaving the float first lets the container return to this view before the base release.
        stopTinyScreen();
        // If the float is still shown, for instance because stopTinyScreen returned early in music
        // mode or found no content view, it is removed here regardless.
        if (mIsTinyScreen && mControllerFloat != null) {
            try {
                mWindowManager.removeView(mControllerFloat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            takeBackPlayerContainer();
        }

        long duration = getDuration();
        long getpos = getpos();

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // A non-positive duration is stored as 0, so -1 for an unknown length becomes 0.
                PlayerHistoryDao.updatePosition(mUrl, duration <= 0 ? 0 : duration, getpos);
            }
        });
        try {
            // Each controller type gets its own teardown before all components are removed. Errors
            // are only logged, so release still proceeds.
            if (mediaController != null) {
                if (mediaController instanceof WebVideoController)
                    ((WebVideoController) mediaController).destory();
                if (mediaController instanceof StandardVideoController)
                    ((StandardVideoController) mediaController).destory();
                mediaController.removeAllControlComponent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.release();
        // Cutout mode is reapplied 800 ms after the base release, posted on the application's
        // handler.
        com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserSettings.applyCutoutMode(getActivity());
            }
        }, 800);


    }

    // 获得屏幕亮度
    public int getBrightness(Context mct) {
        // Returns the system brightness setting, which Android keeps between 0 and 255, or 0 when
        // the setting is missing.
        int value = 0;
        ContentResolver cr = mct.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Set from the system brightness on entering full screen. While it differs from -1,
     * stopFullScreen clears the window's brightness override.
     */
    private float mBrightness = -1;
    private int lasttin = -1;

    @Override
    public void startFullScreen() {


        // Requires the view's context to be an Activity; otherwise the cast throws before any
        // state is recorded.
        lastrequestedOrientation = ((Activity) getContext()).getRequestedOrientation();
        try {
            mBrightness = getBrightness(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // lasttiny records the float mode being left: 0 for in-window, 1 for the overlay and
            // -1 when no float was open. The float is closed first so the container is back in
            // this view when the base class enters full screen.
            if (isTinyScreen()) {
                if (SuperPlayerView.this.tinyInScreen)
                    lasttiny = 0;
                else
                    lasttiny = 1;
                SuperPlayerView.this.stopTinyScreen();
            } else {
                lasttiny = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.startFullScreen();
    }

    /**
     * Float mode to restore after full screen, using the codes set in startFullScreen.
     */
    int lasttiny = -1;

    @Override
    public void stopFullScreen() {

        try {
            // Setting screenBrightness to -1 drops any window override, so the system brightness
            // applies again.
            if (mBrightness != -1) {
                Window window = ((Activity) mContext).getWindow();
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.screenBrightness = -1;
                window.setAttributes(lp);
            }

            try {
                // 999 means startFullScreen never recorded an orientation. Otherwise the
                // orientation is reset to unspecified, not to the recorded value.
                if (lastrequestedOrientation != 999)
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The float is reopened one second later in the mode recorded on entry.
            if (lasttiny != -1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lasttiny == 0) {
                            SuperPlayerView.this.startTinyScreenInwindow();
                        } else {
                            SuperPlayerView.this.startTinyScreen();
                        }

                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Being sticky, this event also reaches HomeActivityEvent subscribers that register after
        // it is posted.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.WEBVIEW, "resume"));
        super.stopFullScreen();
    }

    @Override
    public void startTinyScreen() {
        // Reads and clears the one-shot goMusic flag on every call. If a float is already open,
        // the flag only switches it to music mode and starts playback when idle.
        this.tinyInScreen = false;
        boolean goMusic = SharedPrefs.getBoolean("goMusic", false);
        SharedPrefs.putBoolean("goMusic", false);
        if (mIsTinyScreen) {
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                    if (!isPlaying())
                        this.startPlay();
                }
            }
            return;
        }

        // Without overlay permission the user is sent to the system settings page and no float is
        // opened, so a later call must retry. Below M, the app-op check is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                return;
            }
        } else {
            if (!checkOp(this.getContext(), OP_SYSTEM_ALERT_WINDOW)) {
                Toast.makeText(getContext(), "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // mIsTinyScreen is set before the float exists and is reset if no content view is found.
        mIsTinyScreen = true;
        mControllerFloat = new TCControllerFloat(getContext(), this);
        mControllerFloat.setCallback(new TCControllerFloat.Callback() {
            @Override
            public void onPositionChanged(int x, int y) {
                // Drag moves update the live params and persist the position, which
                // getWindowManager reads back the next time a float opens.
                mWindowParams.x = x;
                mWindowParams.y = y;
                SharedPrefs.putInt("wmparams_x", x);
                SharedPrefs.putInt("wmparams_y", y);
                mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
            }

            @Override
            public void onClose() {
                SuperPlayerView.this.stopTinyScreen(true);
            }

            @Override
            public void onSizeChanged(int width, int height, boolean save) {

                // Width is the touch point minus the float's left edge, clamped to between 200 and
                // the screen width, so width 900 at x 100 gives 800. Height subtracts y and then
                // 25 more. It becomes half the screen if within 200 px of the full height and is
                // at least 200, so height 700 at y 300 gives 375.
                int ww = width - mWindowParams.x;
                if (ww > dm2.widthPixels)
                    ww = dm2.widthPixels;
                else if (ww < 200)
                    ww = 200;
                mWindowParams.width = ww;
                int hh = height - mWindowParams.y;
                hh = hh - 25;
                if (hh > dm2.heightPixels - 200)
                    hh = dm2.heightPixels / 2;
                else if (hh < 200)
                    hh = 200;
                mWindowParams.height = hh;
                // Only saved sizes are picked up by getPlayerHeightWidth when the next float
                // opens.
                if (save) {
                    SharedPrefs.putInt("wmparams_widthv2v", mWindowParams.width);
                    SharedPrefs.putInt("wmparams_heightv2v", mWindowParams.height);
                }

                mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
            }

            @Override
            public void onFullscreenClick() {
                try {
                    // Forwards the request by clicking the float's own fullscreen view, so the
                    // regular full-screen path runs.
                    View view = mControllerFloat.findViewById(R.id.fullscreen);
                    view.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ViewGroup contentView = getContentView();
        if (contentView == null) {
            mIsTinyScreen = false;
            return;
        }

        // The container is detached from this view before the float adopts it.
        removeView(mPlayerContainer);
        setPlayerState(12);

        mWindowManager = getWindowManager();

        try {
            // The container goes in at index 0, beneath the float's own children. If either add
            // fails, the container returns to this view and a failure toast is shown.
            mControllerFloat.addView(mPlayerContainer, 0);
            mWindowManager.addView(mControllerFloat, mWindowParams);
            //增加后台音乐播放
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                    if (!isPlaying())
                        this.startPlay();
                }
            }

        } catch (Exception e) {
            takeBackPlayerContainer();
            Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        this.resume();
    }

    /**
     * Returns {height, width, screen height, screen width}. With no saved width it uses a third of
     * the screen in landscape or half in portrait, with a 16:9 height, so a 1080 px portrait
     * screen gives 540 by 303. A saved width without a saved height keeps the starting height of
     * 200. The result is always saved back.
     */
    private int[] getPlayerHeightWidth() {
        int[] height_width_sch_scw = new int[]{0, 0, 0, 0};
        int width;
        int height = 200;

        int scw = PlayerUtils.getScreenWidth(getContext(), false);
        int sch = PlayerUtils.getScreenHeight(getContext(), false);
        int width_local = SharedPrefs.getInt("wmparams_widthv2v", -1);
        int height_local = SharedPrefs.getInt("wmparams_heightv2v", -1);
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (width_local != -1)
            width = width_local;
        else {
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                width = scw / 3;
            } else {
                width = scw / 2;
            }
            height = width * 9 / 16;
        }

        if (height_local != -1)
            height = height_local;

        // 校准下控制
        if (width <= 200 || width > scw - 20) {
            // Widths of 200 or less, or within 20 px of the screen width, fall back to a third of
            // the screen in landscape or two thirds in portrait.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                width = scw / 3;
            } else {
                width = scw * 2 / 3;
            }
        }

        // Heights of 100 or less, or above the screen height minus 200, become 16:9 of the width.
        if (height <= 100 || height > sch - 200) {
            height = width * 9 / 16;
        }

        SharedPrefs.putInt("wmparams_widthv2v", width);
        SharedPrefs.putInt("wmparams_heightv2v", height);
        height_width_sch_scw[0] = height;
        height_width_sch_scw[1] = width;
        height_width_sch_scw[2] = sch;
        height_width_sch_scw[3] = scw;

        return height_width_sch_scw;
    }


    @Override
    public void setVideoController(@Nullable BaseVideoController mediaController) {
        // Only a WebVideoController being replaced is destroyed and cleared; other controllers are
        // just dropped. The new one is kept in mediaController for release.
        try {
            if (this.mediaController != null && this.mediaController instanceof WebVideoController) {
                WebVideoController mc = (WebVideoController) this.mediaController;
                mc.destory();

                this.mediaController.removeAllControlComponent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mediaController = mediaController;
        super.setVideoController(mediaController);
    }

    /**
     * True while the float was opened by startTinyScreenInwindow; startFullScreen reads it to
     * decide which mode to restore.
     */
    boolean tinyInScreen;

    public boolean isTinyInScreen() {
        return tinyInScreen;
    }

    public void setTinyInScreen(boolean tinyInScreen) {
        this.tinyInScreen = tinyInScreen;
    }

    public void startTinyScreenInwindow() {
        // Opens the float without asking for overlay permission. Unlike startTinyScreen, goMusic
        // here only switches the float to music mode and does not start playback.
        tinyInScreen = true;
        boolean goMusic = SharedPrefs.getBoolean("goMusic", false);
        SharedPrefs.putBoolean("goMusic", false);
        if (mIsTinyScreen) {
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                }
            }

            return;
        }


        mIsTinyScreen = true;
        mControllerFloat = new TCControllerFloat(getContext(), this);
        mControllerFloat.setCallback(new TCControllerFloat.Callback() {
            @Override
            public void onPositionChanged(int x, int y) {
                mWindowParams.x = x;
                mWindowParams.y = y;
                SharedPrefs.putInt("wmparams_x", x);
                SharedPrefs.putInt("wmparams_y", y);
                mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
            }

            @Override
            public void onClose() {
                SuperPlayerView.this.stopTinyScreen(true);
            }

            @Override
            public void onSizeChanged(int width, int height, boolean save) {

                int ww = width - mWindowParams.x;
                if (ww > dm2.widthPixels)
                    ww = dm2.widthPixels;
                else if (ww < 200)
                    ww = 200;
                mWindowParams.width = ww;
                int hh = height - mWindowParams.y;
                hh = hh - 25;
                if (hh > dm2.heightPixels - 200)
                    hh = dm2.heightPixels / 2;
                else if (hh < 200)
                    hh = 200;
                mWindowParams.height = hh;
                if (save) {
                    SharedPrefs.putInt("wmparams_widthv2v", mWindowParams.width);
                    SharedPrefs.putInt("wmparams_heightv2v", mWindowParams.height);
                }

                mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
            }

            @Override
            public void onFullscreenClick() {
                try {
                    View view = mControllerFloat.findViewById(R.id.fullscreen);
                    view.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ViewGroup contentView = getContentView();
        if (contentView == null) {
            mIsTinyScreen = false;
            return;
        }

        removeView(mPlayerContainer);
        setPlayerState(12);

        mWindowManager = getWindowManager();
        // The type is chosen again here so the permission check below can lower it to
        // TYPE_APPLICATION when overlays are not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
        } else {
            if (!checkOp(this.getContext(), OP_SYSTEM_ALERT_WINDOW)) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
        }
        try {
            mControllerFloat.addView(mPlayerContainer, 0);
            mWindowManager.addView(mControllerFloat, mWindowParams);
            //增加后台音乐播放
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                }
            }

        } catch (Exception e) {
            takeBackPlayerContainer();
            Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        this.resume();
    }

    private WindowManager getWindowManager() {
        // Creates fresh window params on each call: a translucent, non-focusable, non-touch-modal
        // window anchored top-left and sized by getPlayerHeightWidth.
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        int[] height_width_sch_scw = getPlayerHeightWidth();

        int read_x = SharedPrefs.getInt("wmparams_x", 0);
        int read_y = SharedPrefs.getInt("wmparams_y", 0);
        // 保存的位置超出当前屏幕范围时归零
        if (read_x < 0 || read_x > height_width_sch_scw[3] - height_width_sch_scw[1]) {
            read_x = 0;
        }
        if (read_y < 0 || read_y > height_width_sch_scw[2] - height_width_sch_scw[0]) {
            read_y = 0;
        }
        mWindowParams.x = read_x;
        mWindowParams.y = read_y;
        mWindowParams.width = height_width_sch_scw[1];
        mWindowParams.height = height_width_sch_scw[0];

        return mWindowManager;
    }

    private boolean checkOp(Context context, int op) {
        // Calls AppOpsManager's hidden checkOp through reflection and reports whether the mode is
        // MODE_ALLOWED. Before KitKat, or if reflection fails, it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {

            }
        }
        return true;
    }

    /**
     * 999 marks that startFullScreen has not yet recorded an orientation.
     */
    int lastrequestedOrientation = 999;

    boolean scrollNoHide = false;

    public boolean isScrollNoHide() {
        return scrollNoHide;
    }

    public void setScrollNoHide(boolean b) {
        scrollNoHide = b;
    }
}
