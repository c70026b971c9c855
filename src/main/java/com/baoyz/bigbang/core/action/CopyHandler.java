/*
 * An Action whose start puts the text on the clipboard as a plain-text clip and then shows a short
 * toast; create returns a new instance on each call.
 */
package com.baoyz.bigbang.core.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.baoyz.bigbang.core.BigBangRegistry;
import com.baoyz.bigbang.core.R;

/**
 * Puts the text on the clipboard and says so.
 */
public class CopyHandler implements BigBangRegistry.Action {

    public static CopyHandler create() {
        return new CopyHandler();
    }

    @Override
    public void start(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only names the clip, and the clip replaces whatever was copied before.
        clipboard.setPrimaryClip(ClipData.newPlainText("bigbang", text));
        Toast.makeText(context, R.string.moretools_copied, Toast.LENGTH_SHORT).show();
    }
}
