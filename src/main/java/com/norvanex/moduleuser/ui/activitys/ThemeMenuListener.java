/*
 * Handles a pick from the theme-style menu: the picked index is stored directly as the theme type,
 * then the launcher-icon flag is cleared, the list rebuilt and a restart prompted.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.helper.LauncherIconManager;

class ThemeMenuListener implements OnMenuItemClickListener {
    final SettleItemClickListener listener;

    ThemeMenuListener(SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(String text, int index) {
        BaseApplication.getInstance().setTheme(index, true);
        LauncherIconManager.getInstance(listener.owner.activity).resetSavedFlag();
        listener.owner.refreshSettleList();
        listener.owner.showChangeSuccessDialog();
    }
}
