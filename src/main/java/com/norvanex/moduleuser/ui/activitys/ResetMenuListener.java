/*
 * Handles a pick from the launcher-icon bottom menu. The picked index is not used: any entry
 * clears the saved launcher-icon flag and rebuilds the settings list.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.norvanex.moduleuser.helper.LauncherIconManager;

class ResetMenuListener implements OnMenuItemClickListener {
    final SettleItemClickListener listener;

    ResetMenuListener(SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(String text, int index) {
        LauncherIconManager.getInstance(listener.owner.activity).resetSavedFlag();
        listener.owner.refreshSettleList();
    }
}
