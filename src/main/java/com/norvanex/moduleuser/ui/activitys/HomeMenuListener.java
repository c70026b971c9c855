/*
 * Handles a pick from the home-layout bottom menu. The picked index is stored as the home theme,
 * the navigation URL is reset to the bundled page, and the settings list is rebuilt. Index 1 also
 * shows a tip dialog offering to align the theme and bottom style, and the last entry points
 * navigation at ApiUrls.solightUrl() instead.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.helper.LauncherIconManager;

import org.greenrobot.eventbus.EventBus;

class HomeMenuListener implements OnMenuItemClickListener {
    final SettleItemClickListener listener;

    HomeMenuListener(SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(String text, int index) {
        BaseApplication.getInstance().setHomeTheme(index, true);
        // Resetting to the bundled page first gives every choice the same starting URL; only the
        // last-entry branch below overrides it.
        BrowserSettings.getInstance().setNaviUrl("file:///android_asset/pages/homepage.html", true);
        if (index == 1) {
            DialogUtils.showTipDialog(listener.owner.activity, -1,
                    R.string.tip, R.string.theme_tip1, new DefaultThemeButtonListener(this));
        } else if (index == listener.homeItems.length - 1) {
            BrowserSettings.getInstance().setNaviUrl(ApiUrls.solightUrl(), true);
        }
        // These three steps run for every index, including index 1, whose tip button only acts
        // later when pressed.
        LauncherIconManager.getInstance(listener.owner.activity).resetSavedFlag();
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
        listener.owner.refreshSettleList();
    }
}
