package com.norvanex.modulebase.file;

import android.content.Context;

public class SettingsLauncher {

    /**
     * Opens the settings screen (GuideActivity) on page homePos and scrolled to the row whose type
     * is verPos; -1 for verPos leaves the list at the top.
     */
    public static void open(Context context, int homePos, int verPos) {
        ActivityLauncher.openGuide(context, homePos, verPos);
    }
}
