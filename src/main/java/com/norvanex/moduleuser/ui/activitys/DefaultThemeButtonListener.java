/*
 * Confirm-button handler for the tip shown after the second home layout is picked; it sets the app
 * theme and bottom bar to their NEWMIMICRY states and persists both.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.view.View;

import com.example.moduledatabase.settings.enums.BottomStyle;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

class DefaultThemeButtonListener implements OnDialogButtonClickListener {
    final HomeMenuListener homeListener;

    DefaultThemeButtonListener(HomeMenuListener homeListener) {
        this.homeListener = homeListener;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // The home theme was already set by HomeMenuListener before this tip appeared, so only the
        // theme and bottom style are aligned here to complete the matching combination.
        BaseApplication.getInstance().setTheme(ThemeStyle.NEWMIMICRY.getState(), true);
        BaseApplication.getInstance().setBottomTheme(BottomStyle.NEWMIMICRY.getState(), true);
        return false;
    }
}
