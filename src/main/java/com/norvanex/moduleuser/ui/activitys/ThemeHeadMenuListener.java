/*
 * Handles a pick from the preset-theme menu. Entry 0 applies the FLAT, QUARK and OLD combination
 * and entry 1 the all-NEWMIMICRY one; either then clears the launcher-icon flag, rebuilds the list
 * and prompts a restart. The last entry applies nothing and sets the owner's customized flag, so
 * refreshSettleList switches to the full list of individual settings.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.example.moduledatabase.settings.enums.BottomStyle;
import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.helper.LauncherIconManager;

class ThemeHeadMenuListener implements OnMenuItemClickListener {
    final SettleItemClickListener listener;

    ThemeHeadMenuListener(SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(String text, int index) {
        // Checked first: with the three labels from refreshSettleList the last index is 2, so
        // index 2 lands here and never reaches the preset branches.
        if (index == listener.headItems.length - 1) {
            listener.owner.customized = true;
            listener.owner.refreshSettleList();
        } else {
            if (index == 0) {
                BaseApplication.getInstance().setTheme(ThemeStyle.FLAT.getState(), true);
                BaseApplication.getInstance().setHomeTheme(HomeStyle.QUARK.getState(), true);
                BaseApplication.getInstance().setBottomTheme(BottomStyle.OLD.getState(), true);
            } else if (index == 1) {
                BaseApplication.getInstance().setTheme(ThemeStyle.NEWMIMICRY.getState(), true);
                BaseApplication.getInstance().setHomeTheme(HomeStyle.NEWMIMICRY.getState(), true);
                BaseApplication.getInstance().setBottomTheme(BottomStyle.NEWMIMICRY.getState(), true);
            }
            // Runs after either preset, so both combinations clear the flag, refresh the rows and
            // ask for a restart in the same order.
            LauncherIconManager.getInstance(listener.owner.activity).resetSavedFlag();
            listener.owner.refreshSettleList();
            listener.owner.showChangeSuccessDialog();
        }
    }
}
