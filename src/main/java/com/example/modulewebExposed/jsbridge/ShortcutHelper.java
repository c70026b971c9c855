package com.example.modulewebExposed.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.example.modulewebExposed.R;

/**
 * Home-screen shortcuts that open a page in this browser.
 */
public class ShortcutHelper {

    /**
     * Asks the launcher to pin a shortcut for url, labelled with its host. Launchers without pin
     * support ignore the request.
     */
    public static void create(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        String label = TextUtils.isEmpty(uri.getHost()) ? url : uri.getHost();
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.icon_app))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
