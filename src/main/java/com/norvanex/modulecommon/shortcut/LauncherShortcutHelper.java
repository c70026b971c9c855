package com.norvanex.modulecommon.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.google.gson.Gson;

/**
 * Pins home-screen shortcuts with an icon drawn by the user. The shortcut starts the activity
 * named by className; launchers without pin support ignore the request.
 */
public class LauncherShortcutHelper {

    /** Opens url in the browser. */
    public static void addShortcut(Activity activity, String title, Bitmap icon, String url, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(activity, className);
        pin(activity, url, title, icon, intent);
    }

    /** Opens the light app of the program; the main screen passes "programstring" on to it. */
    public static void addShortcutWithEvent(Activity activity, String title, Bitmap icon, String url,
                                            MiniProgramEvent event, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(activity, className)
                .putExtra("programstring", new Gson().toJson(event));
        pin(activity, url, title, icon, intent);
    }

    private static void pin(Activity activity, String id, String title, Bitmap icon, Intent intent) {
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, id)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }
}
