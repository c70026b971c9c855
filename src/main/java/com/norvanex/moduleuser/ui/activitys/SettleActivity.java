package com.norvanex.moduleuser.ui.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.helper.M3u8Util;
import com.norvanex.modulewebbase.utils.SearchEngines;

import org.greenrobot.eventbus.EventBus;

import custom.PrivacyHelper;

/**
 * The settings editors. Each show* method asks for one setting, stores it where the browser reads
 * it and calls loadSettleItems so that the screen showing the rows (GuideActivity) shows the new
 * value. Opened on its own (openSettle), this screen hands over to that settings list.
 */
public class SettleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass() == SettleActivity.class) {
            ActivityLauncher.openGuide(this, 3, -1);
            finish();
        }
    }

    /** Rebuilds the setting rows; the screen that shows rows overrides it. */
    protected void loadSettleItems() {
    }

    /** A change was made that takes effect after a restart. */
    protected void showRestartMessage() {
        ToastUtils.showShortToast(this, R.string.userb_restart_tip);
    }

    /** The home page or the engine core changed; both are read when the browser starts. */
    protected void notifySettingsChanged() {
        showRestartMessage();
    }

    protected void toggleFullScreen() {
        BrowserSettings.getInstance().setFullScreenMode(!BrowserSettings.getInstance().isFullScreen(), true);
    }

    /** Night style: 0 dark background colour, 1 eye protection. */
    protected void showNightModeDialog() {
        choose(R.string.userb_night_style, labels(R.string.userb_night_background, R.string.userb_night_eye),
                SettingsStore.getInt("nightmode", 0), (text, index) -> {
                    SettingsStore.putInt("nightmode", index);
                    loadSettleItems();
                });
    }

    /** Tabs of the last session: 0 ask, 1 restore, 2 start empty (RestoreCheckTask). */
    protected void showStartupRestoreDialog() {
        choose(R.string.userb_restore, labels(R.string.userb_restore_ask, R.string.userb_restore_always, R.string.userb_restore_never),
                SettingsStore.getInt("autostorev2", 0), (text, index) -> {
                    SettingsStore.putInt("autostorev2", index);
                    loadSettleItems();
                });
    }

    /** The voice assistant M3u8Util.getVoiceAssistantUrl returns. */
    protected void showVoiceSettings() {
        choose(R.string.userb_voice, labels(R.string.yuyin_2, R.string.yuyin_3),
                SettingsStore.getInt("YUYINZHUSHOUv2", 1), (text, index) -> {
                    SettingsStore.putInt("YUYINZHUSHOUv2", index);
                    loadSettleItems();
                });
    }

    /** The side of the screen the side menu opens from: 0 left, 1 right. */
    protected void showResidePositionDialog() {
        choose(R.string.userb_reside_pos, labels(R.string.userb_reside_left, R.string.userb_reside_right),
                SettingsStore.getInt("residepos", 0), (text, index) -> {
                    SettingsStore.putInt("residepos", index);
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                    loadSettleItems();
                });
    }

    /**
     * "ua_s": 0 the browser's own, 1 desktop, 2 iPhone, 3 to 5 the user's own ua1 to ua3, which
     * are asked for when picked.
     */
    protected void showUaDialog() {
        int current;
        try {
            current = Integer.parseInt(SettingsStore.getString("ua_s", "0").trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        choose(R.string.userb_ua, labels(R.string.userb_ua_mobile, R.string.userb_ua_desktop, R.string.userb_ua_iphone,
                R.string.userb_ua_custom1, R.string.userb_ua_custom2, R.string.userb_ua_custom3), current, (text, index) -> {
            if (index < 3) {
                SettingsStore.putString("ua_s", String.valueOf(index));
                loadSettleItems();
                return;
            }
            String key = "ua" + (index - 2);
            InputDialog.build(this).setTitle(text).setMessage(getString(R.string.userb_ua_input))
                    .setInputText(SettingsStore.getString(key, ""))
                    .setOkButton(R.string.sure, (dialog, v, input) -> {
                        if (!TextUtils.isEmpty(input.trim())) {
                            SettingsStore.putString(key, input.trim());
                            SettingsStore.putString("ua_s", String.valueOf(index));
                            loadSettleItems();
                        }
                        return false;
                    }).setCancelButton(R.string.cancel).show();
        });
    }

    /** The app that takes downloads, by its index in the row's labels. */
    protected void showDownloaderDialog() {
        String[] apps = {getString(R.string.userb_download_default), "ADM_PRO", "ADM_PAY", "IDM+", getString(R.string.userb_download_xunlei)};
        choose(R.string.userb_downloader, apps, SharedPrefs.getInt(AppConstants.DOWNLOAD_DEFAULT_KEY, 0), (text, index) -> {
            SharedPrefs.putInt(AppConstants.DOWNLOAD_DEFAULT_KEY, index);
            loadSettleItems();
        });
    }

    /** New tab page: with page pictures ("drwpic" true) or as a plain list. */
    protected void showNewPageStyleDialog() {
        choose(R.string.userb_new_page, labels(R.string.userb_new_page_pictures, R.string.userb_new_page_list),
                SharedPrefs.getBoolean("drwpic", true) ? 0 : 1, (text, index) -> {
                    SharedPrefs.putBoolean("drwpic", index == 0);
                    loadSettleItems();
                });
    }

    protected void showSearchEngineDialog() {
        SearchEngines.getInstance(this).showEngineDialog(this::loadSettleItems, this);
    }

    /** Page text size, "fontsize" 0 (largest) to 4 (smallest); pages opened later use it. */
    protected void showFontSizeDialog() {
        choose(R.string.userb_font_size, labels(R.string.userb_font_0, R.string.userb_font_1, R.string.userb_font_2,
                R.string.userb_font_3, R.string.userb_font_4), SettingsStore.getInt("fontsize", 2), (text, index) -> {
            SettingsStore.putInt("fontsize", index);
            loadSettleItems();
        });
    }

    protected void showClearCacheDialog() {
        DialogUtils.showConfirmDialog(this, -1, R.string.tip, R.string.userb_clear_cache_tip, (dialog, v) -> {
            GeekThreadPools.executeWithGeekThreadPool(() -> M3u8Util.clearCache(getApplicationContext()));
            new WebView(this).clearCache(true);
            ToastUtils.showShortToast(this, R.string.userb_cleared);
            return false;
        });
    }

    /** Clears the kinds of stored browsing data the user ticks. */
    protected void showCacheSettings() {
        boolean[] picked = {true, false, false, false};
        new AlertDialog.Builder(this, DialogUtils.resolveStyle(this)).setTitle(R.string.userb_clear_data)
                .setMultiChoiceItems(labels(R.string.userb_data_cache, R.string.userb_data_sites, R.string.userb_data_cookies,
                        R.string.userb_data_history), picked, (dialog, which, checked) -> picked[which] = checked)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    if (picked[0]) {
                        GeekThreadPools.executeWithGeekThreadPool(() -> M3u8Util.clearCache(getApplicationContext()));
                        new WebView(this).clearCache(true);
                    }
                    if (picked[1]) {
                        PrivacyHelper.clearWebData();
                    }
                    if (picked[2]) {
                        CookieManager.getInstance().removeAllCookies(null);
                    }
                    if (picked[3]) {
                        HistoryDao.clearHistory();
                    }
                    ToastUtils.showShortToast(this, R.string.userb_cleared);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** The ad-blocking and site settings. */
    protected void showExtraSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private String[] labels(int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = getString(ids[i]);
        }
        return texts;
    }

    /** A bottom menu of items with the current one ticked; a value out of range ticks none. */
    private void choose(int title, String[] items, int current, OnMenuItemClickListener listener) {
        String[] shown = current >= 0 && current < items.length ? AppUtils.markItemChecked(items, current) : items;
        BottomMenu.show(this, shown, (text, index) -> listener.onClick(items[index], index))
                .setTitle(getString(title));
    }
}
