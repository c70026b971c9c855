/*
 * Decides which launcher shortcut icons to show and stores the user's arrangement. loadIcons
 * checks a saved flag in SettingsStore. While the flag is false, the list is built from the
 * feature switches and the DeviceUtils device checks; once saveIcons has run, three JSON lists are
 * read back from LauncherIconStore instead. Each built icon is a LauncherIconBean wrapping a
 * LauncherIconTitleBean, with id -1, a short numeric url code and the font color from
 * SettingsStore. Results go through LoadCallback on the caller's thread, except in the two Async
 * variants, which call back on a pool thread.
 */
package com.norvanex.moduleuser.helper;

import android.content.Context;

import com.example.moduledatabase.prefs.LauncherIconStore;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

/**
 * 统一的图标加载器：
 * - 负责默认图标的构建和保存的图标的读取
 */
public class LauncherIconManager {

    /**
     * Shared by every build and load method. A load call invokes only onLoaded and a build call
     * only onBuilt, so an implementer must handle both.
     */
    public interface LoadCallback {
        /**
         * 返回已保存的数据（若不存在则返回空列表）
         */
        void onLoaded(ArrayList<LauncherIconBean> iconsPrimary,
                      ArrayList<LauncherIconBean> iconsMore,
                      ArrayList<MiniProgramEvent> miniPrograms);

        /**
         * 构建默认图标列表
         */
        void onBuilt(ArrayList<LauncherIconBean> iconsPrimary, int fontsColor);
    }

    /**
     * Created lazily by getInstance, but the public constructor can still make further independent
     * instances.
     */
    private static LauncherIconManager instance = null;
    /**
     * Used for string resources, for the DeviceUtils checks and for LauncherIconStore.init. For
     * the singleton this is the application object, so holding it does not tie the manager to any
     * activity.
     */
    private final Context context;

    /**
     * The context argument is ignored. The instance is always built on
     * BaseApplication.getInstance(), so any context, even null, gives the same result.
     */
    public static synchronized LauncherIconManager getInstance(Context context) {
        // Because the method is synchronized, two threads calling it at once cannot both see null
        // and create two instances.
        if (null == instance) {
            instance = new LauncherIconManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * Stores the given context as is. getInstance passes the application object, while direct
     * callers supply their own.
     */
    public LauncherIconManager(Context context) {
        this.context = context;
    }

    /**
     * 加载已保存的图标（优先）或构建默认图标
     */
    public void loadIcons(LoadCallback cb) {
        // The flag defaults to false, so on first use, or after resetSavedFlag, the defaults are
        // built rather than read.
        boolean saved = SettingsStore.getBoolean(SettingsStore.KEY_ICONS_SAVED, false);
        if (!saved) {
            // Runs buildIcons with fromDrag false on this thread, so card images apply whenever
            // the icon style is non-zero.
            buildDefaultIcons(cb);
        } else {
            // Reads and parses the three stored JSON lists on this thread.
            loadSavedIcons(cb);
        }
    }

    /**
     * 重新设置保存标志（用于重置）
     */
    public void resetSavedFlag() {
        // Only the flag is cleared. The JSON in LauncherIconStore stays, but loadIcons ignores it
        // until saveIcons sets the flag again.
        SettingsStore.putBoolean(SettingsStore.KEY_ICONS_SAVED, false);
    }

    /**
     * 构建默认图标（同步方式）
     * <p>
     * 根据 isGoogle、isPlay 和各图标的开关决定显示哪些图标；
     * 图标样式非 0 且不是拖动时使用 _card 图标
     */
    public void buildIcons(boolean fromDrag, LoadCallback cb) {
        // Filled in the fixed order of url codes 0, 7, 1, 2, 8, 9, 12, and callers receive the
        // icons in that order with the disabled ones skipped.
        ArrayList<LauncherIconBean> pre_dataSourceList_sc = new ArrayList<>();
        // Read once and used both as every title color and as the second argument to onBuilt, so
        // all icons from one call share a color.
        int userpreference_ui_lightapp_fontscolor = SettingsStore.getFontsColor();

        // When true, only codes 2 and 8 can be added, because every other block also requires
        // !isGoogle.
        boolean isGoogle = DeviceUtils.isGoogle(context);


        // When true, codes 0, 9 and 12 are left out. For example, isGoogle false, isPlay true and
        // every switch on gives codes 7, 1, 2, 8 in that order.
        boolean isPlay = DeviceUtils.isPlay(context);

        // 视频库：启用且非 Google、非 Play 时显示
        if (SettingsStore.isVideoLibEnabled() && !isGoogle && !isPlay) {
            // Every default icon gets id -1 and mode 1, so within this list only the url code and
            // the texts differ. For example, icon style 2 with fromDrag false gives
            // "icon_vip_card", while style 0 or fromDrag true gives "icon_vip".
            pre_dataSourceList_sc.add(new LauncherIconBean()
                    .setTitle(new LauncherIconTitleBean()
                            .setTitle(context.getResources().getString(R.string.HomeActivity_video_lib))
                            .setMode(1).setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_vip_card" : "icon_vip")
                            .setStitle(null)
                            .setColorbg(0)
                            .setColortitle(userpreference_ui_lightapp_fontscolor))
                    .setId(-1).setUrl("0"));
        }

        // Everyday500：启用且非 Google 时显示
        if (!isGoogle && SettingsStore.isEveryday500Enabled()) {
            // Sets the same fields as the chained builder above, one step at a time. The image
            // switches to its _card name under the same style and fromDrag test.
            LauncherIconBean appmap2 = new LauncherIconBean();
            appmap2.setId(-1);
            appmap2.setUrl("7");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.everyday500));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_500px_card" : "icon_500px");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap2.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmap2);
        }

        // 淘宝：启用且非 Google 时显示
        if (!isGoogle && SettingsStore.isTaobaoEnabled()) {
            LauncherIconBean appmap1 = new LauncherIconBean();
            appmap1.setId(-1);
            appmap1.setUrl("1");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_taobaoquan));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_youhui_card" : "icon_youhui");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap1.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmap1);
        }

        // 翻译：启用时显示
        if (SettingsStore.isTranslateEnabled()) {
            LauncherIconBean appmap3 = new LauncherIconBean();
            appmap3.setId(-1);
            appmap3.setUrl("2");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.hometranslate));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_fanyi_card" : "icon_fanyi");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap3.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmap3);
        }


        // 音乐：启用时显示
        if (SettingsStore.isMusicEnabled()) {
            LauncherIconBean appmap5 = new LauncherIconBean();
            appmap5.setId(-1);
            appmap5.setUrl("8");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_music));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "music_icon_card" : "music_icon");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap5.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmap5);
        }

        // VIP：启用且非 Google、非 Play 时显示
        if (!isGoogle && !isPlay && SettingsStore.isVipEnabled()) {
            // Same device filter as code 0, but the switch is tested after the device checks.
            LauncherIconBean appmap9 = new LauncherIconBean();
            appmap9.setId(-1);
            appmap9.setUrl("9");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_vip));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_vips_card" : "icon_vips");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap9.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmap9);
        }

        // 精选：启用且非 Google、非 Play 时显示
        if (!isGoogle && !isPlay && SettingsStore.isJingxuanEnabled()) {
            LauncherIconBean appmaxuan = new LauncherIconBean();
            appmaxuan.setId(-1);
            appmaxuan.setUrl("12");
            LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
            appbreference.setTitle(context.getResources().getString(R.string.homejingxuan));
            appbreference.setMode(1);
            appbreference.setImg(BaseApplication.getInstance().getIconStyle() != 0 && !fromDrag ? "icon_jx_card" : "icon_jx");
            appbreference.setColorbg(0);
            appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmaxuan.setTitle(appbreference);
            pre_dataSourceList_sc.add(appmaxuan);
        }

        // Called even when no block passes, in which case the list is empty rather than null.
        cb.onBuilt(pre_dataSourceList_sc, userpreference_ui_lightapp_fontscolor);
    }

    /**
     * 构建默认图标
     */
    public void buildDefaultIcons(LoadCallback cb) {
        // With fromDrag false, card images are used whenever the icon style is non-zero.
        buildIcons(false, cb);
    }

    /**
     * 构建全部图标（异步方式）
     */
    public void buildDefaultIconsAsync(LoadCallback cb) {
        // The Runnable runs on a GeekThreadPools worker, so onBuilt is called on that thread. A
        // callback that touches views must move back to the main thread itself.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Unlike buildIcons, no switch or device check is applied. All seven icons are
                // always added in the order 0, 7, 1, 2, 8, 9, 12, and the plain image names are
                // used whatever the icon style.
                ArrayList<LauncherIconBean> pre_dataSourceList_sc = new ArrayList<>();
                int userpreference_ui_lightapp_fontscolor = SettingsStore.getFontsColor();

                LauncherIconBean appmap00 = new LauncherIconBean();
                appmap00.setId(-1);
                appmap00.setUrl("0");
                LauncherIconTitleBean appbreference00 = new LauncherIconTitleBean();
                appbreference00.setTitle(context.getResources().getString(R.string.HomeActivity_video_lib));
                appbreference00.setMode(1);
                appbreference00.setImg("icon_vip");
                appbreference00.setColorbg(0);
                appbreference00.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap00.setTitle(appbreference00);
                pre_dataSourceList_sc.add(appmap00);


                LauncherIconBean appmap01 = new LauncherIconBean();
                appmap01.setId(-1);
                appmap01.setUrl("7");
                LauncherIconTitleBean appbreference10 = new LauncherIconTitleBean();
                appbreference10.setTitle(context.getResources().getString(R.string.everyday500));
                appbreference10.setMode(1);
                appbreference10.setImg("icon_500px");
                appbreference10.setColorbg(0);
                appbreference10.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap01.setTitle(appbreference10);
                pre_dataSourceList_sc.add(appmap01);


                LauncherIconBean appmap1 = new LauncherIconBean();
                appmap1.setId(-1);
                appmap1.setUrl("1");
                LauncherIconTitleBean appbreference1 = new LauncherIconTitleBean();
                appbreference1.setTitle(context.getResources().getString(R.string.HomeActivity_taobaoquan));
                appbreference1.setMode(1);
                appbreference1.setImg("icon_youhui");
                appbreference1.setColorbg(0);
                appbreference1.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap1.setTitle(appbreference1);
                pre_dataSourceList_sc.add(appmap1);


                LauncherIconBean appmap2 = new LauncherIconBean();
                appmap2.setId(-1);
                appmap2.setUrl("2");
                LauncherIconTitleBean appbreference2 = new LauncherIconTitleBean();
                appbreference2.setTitle(context.getResources().getString(R.string.hometranslate));
                appbreference2.setMode(1);
                appbreference2.setImg("icon_fanyi");
                appbreference2.setColorbg(0);
                appbreference2.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap2.setTitle(appbreference2);
                pre_dataSourceList_sc.add(appmap2);


                LauncherIconBean appmap3 = new LauncherIconBean();
                appmap3.setId(-1);
                appmap3.setUrl("8");
                LauncherIconTitleBean appbreference3 = new LauncherIconTitleBean();
                appbreference3.setTitle(context.getResources().getString(R.string.HomeActivity_music));
                appbreference3.setMode(1);
                appbreference3.setImg("music_icon");
                appbreference3.setColorbg(0);
                appbreference3.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap3.setTitle(appbreference3);
                pre_dataSourceList_sc.add(appmap3);

                LauncherIconBean appmap4 = new LauncherIconBean();
                appmap4.setId(-1);
                appmap4.setUrl("9");
                LauncherIconTitleBean appbreference4 = new LauncherIconTitleBean();
                appbreference4.setTitle(context.getResources().getString(R.string.HomeActivity_vip));
                appbreference4.setMode(1);
                appbreference4.setImg("icon_vips");
                appbreference4.setColorbg(0);
                appbreference4.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap4.setTitle(appbreference4);
                pre_dataSourceList_sc.add(appmap4);

                LauncherIconBean appmap5 = new LauncherIconBean();
                appmap5.setId(-1);
                appmap5.setUrl("12");
                LauncherIconTitleBean appbreference5 = new LauncherIconTitleBean();
                appbreference5.setTitle(context.getResources().getString(R.string.homejingxuan));
                appbreference5.setMode(1);
                appbreference5.setImg("icon_jx");
                appbreference5.setColorbg(0);
                appbreference5.setColortitle(userpreference_ui_lightapp_fontscolor);
                appmap5.setTitle(appbreference5);
                pre_dataSourceList_sc.add(appmap5);
                // Receives a list created for this call alone; the manager keeps no reference to
                // it.
                cb.onBuilt(pre_dataSourceList_sc, userpreference_ui_lightapp_fontscolor);
            }
        });
    }

    /**
     * 异步构建未启用的图标列表（根据 isGoogle 和 isPlay 过滤）
     */
    public void buildIconsAsync(LoadCallback cb) {
        // Inverts each switch test of buildIcons while keeping the same device tests, so an icon
        // is added only while its switch is off. For example, with translate off, music on and
        // isGoogle true, the result holds only code 2.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<LauncherIconBean> pre_dataSourceList_sc = new ArrayList<>();
                int userpreference_ui_lightapp_fontscolor = SettingsStore.getFontsColor();

                // Evaluated on the pool thread, once per call.
                boolean isGoogle = DeviceUtils.isGoogle(context);
                boolean isPlay = DeviceUtils.isPlay(context);

                // 视频库：未启用且非 Google、非 Play、非中国时加入
                if (!isGoogle && !isPlay && !DeviceUtils.isChina(BaseApplication.getInstance()) && !SettingsStore.isVideoLibEnabled()) {
                    // Code 0 also needs isChina to be false, a test buildIcons does not make. So
                    // where isChina is true and this switch is off, the icon appears in neither
                    // list. Card images are never used here.
                    pre_dataSourceList_sc.add(new LauncherIconBean()
                            .setTitle(new LauncherIconTitleBean()
                                    .setTitle(context.getResources().getString(R.string.HomeActivity_video_lib))
                                    .setMode(1).setImg("icon_vip")
                                    .setStitle(null)
                                    .setColorbg(0)
                                    .setColortitle(userpreference_ui_lightapp_fontscolor))
                            .setId(-1).setUrl("0"));
                }

                // Everyday500：未启用且非 Google 时加入
                if (!isGoogle && !SettingsStore.isEveryday500Enabled()) {
                    LauncherIconBean appmap2 = new LauncherIconBean();
                    appmap2.setId(-1);
                    appmap2.setUrl("7");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.everyday500));
                    appbreference.setMode(1);
                    appbreference.setImg("icon_500px");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap2.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmap2);
                }

                // 淘宝：未启用且非 Google 时加入
                if (!SettingsStore.isTaobaoEnabled() && !isGoogle) {
                    LauncherIconBean appmap1 = new LauncherIconBean();
                    appmap1.setId(-1);
                    appmap1.setUrl("1");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_taobaoquan));
                    appbreference.setMode(1);
                    appbreference.setImg("icon_youhui");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap1.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmap1);
                }

                // 翻译：未启用时加入
                if (!SettingsStore.isTranslateEnabled()) {
                    LauncherIconBean appmap3 = new LauncherIconBean();
                    appmap3.setId(-1);
                    appmap3.setUrl("2");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.hometranslate));
                    appbreference.setMode(1);
                    appbreference.setImg( "icon_fanyi");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap3.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmap3);
                }


                // 音乐：未启用时加入
                if (!SettingsStore.isMusicEnabled()) {
                    LauncherIconBean appmap5 = new LauncherIconBean();
                    appmap5.setId(-1);
                    appmap5.setUrl("8");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_music));
                    appbreference.setMode(1);
                    appbreference.setImg("music_icon");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap5.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmap5);
                }

                // VIP：未启用且非 Google、非 Play 时加入
                if (!SettingsStore.isVipEnabled() && !isGoogle && !isPlay) {
                    LauncherIconBean appmap9 = new LauncherIconBean();
                    appmap9.setId(-1);
                    appmap9.setUrl("9");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.HomeActivity_vip));
                    appbreference.setMode(1);
                    appbreference.setImg("icon_vips");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap9.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmap9);
                }

                // 精选：未启用且非 Google、非 Play 时加入
                if (!SettingsStore.isJingxuanEnabled() &&  !isGoogle && !isPlay) {
                    LauncherIconBean appmaxuan = new LauncherIconBean();
                    appmaxuan.setId(-1);
                    appmaxuan.setUrl("12");
                    LauncherIconTitleBean appbreference = new LauncherIconTitleBean();
                    appbreference.setTitle(context.getResources().getString(R.string.homejingxuan));
                    appbreference.setMode(1);
                    appbreference.setImg("icon_jx");
                    appbreference.setColorbg(0);
                    appbreference.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmaxuan.setTitle(appbreference);
                    pre_dataSourceList_sc.add(appmaxuan);
                }


                // Runs on the pool thread. The list is empty when every icon is either enabled or
                // filtered out by the device checks.
                cb.onBuilt(pre_dataSourceList_sc, userpreference_ui_lightapp_fontscolor);
            }
        });
    }

    /**
     * 恢复保存的列表
     */
    public void loadSavedIcons(LoadCallback cb) {
        LauncherIconStore.init(context);
        // Each missing key falls back to "[]", which Gson parses into an empty list. So onLoaded
        // gets empty lists for keys never written.
        String dataSourceListjson = LauncherIconStore.getString(LauncherIconStore.KEY_ICONS, "[]");
        String dataSourceList_scjson = LauncherIconStore.getString(LauncherIconStore.KEY_ICONS_MORE, "[]");
        String mMiniListsjson = LauncherIconStore.getString(LauncherIconStore.KEY_MINI_PROGRAMS, "[]");
        Gson gson = new Gson();
        // The TypeToken subclass carries the generic element type, which a plain class literal
        // would lose to erasure. This makes the elements come back as LauncherIconBean rather than
        // as maps.
        ArrayList<LauncherIconBean> dataSourceList = gson.fromJson(dataSourceListjson, new TypeToken<ArrayList<LauncherIconBean>>() {
        }.getType());
        ArrayList<LauncherIconBean> dataSourceList_sc = gson.fromJson(dataSourceList_scjson, new TypeToken<ArrayList<LauncherIconBean>>() {
        }.getType());
        // The same TypeToken approach yields MiniProgramEvent elements for the third list.
        ArrayList<MiniProgramEvent> mMiniLists = gson.fromJson(mMiniListsjson, new TypeToken<ArrayList<MiniProgramEvent>>() {
        }.getType());
        // The argument order matches saveIcons: the KEY_ICONS list first, then KEY_ICONS_MORE,
        // then KEY_MINI_PROGRAMS.
        cb.onLoaded(dataSourceList, dataSourceList_sc, mMiniLists);
    }

    /**
     * 保存三个列表
     */
    public void saveIcons(ArrayList<LauncherIconBean> dataSourceList,
                          ArrayList<LauncherIconBean> dataSourceList_sc,
                          ArrayList<MiniProgramEvent> mMiniLists) {
        // Any exception from serialising or storing is printed and not rethrown, so callers get no
        // result or signal from this method.
        try {
            Gson gson = new Gson();
            LauncherIconStore.init(context);
            // From here on, loadIcons reads the stored lists instead of building defaults, until
            // resetSavedFlag clears the flag.
            SettingsStore.putBoolean(SettingsStore.KEY_ICONS_SAVED, true);
            String dataSourceListjson = gson.toJson(dataSourceList);
            String dataSourceList_scjson = gson.toJson(dataSourceList_sc);
            String mMiniListsjson = gson.toJson(mMiniLists);
            // Each list goes under its own key, and loadSavedIcons reads the same three keys back
            // in the same pairing.
            LauncherIconStore.putString(LauncherIconStore.KEY_ICONS, dataSourceListjson);
            LauncherIconStore.putString(LauncherIconStore.KEY_ICONS_MORE, dataSourceList_scjson);
            LauncherIconStore.putString(LauncherIconStore.KEY_MINI_PROGRAMS, mMiniListsjson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
