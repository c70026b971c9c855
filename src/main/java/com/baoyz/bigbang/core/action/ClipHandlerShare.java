/*
 * An Action whose start wraps a plain-text send intent carrying the text in the system chooser;
 * create returns a new instance on each call.
 */
package com.baoyz.bigbang.core.action;

import android.content.Context;
import android.content.Intent;

import com.baoyz.bigbang.core.BigBangRegistry;

/**
 * Shares the text as plain text through the system chooser.
 */
public class ClipHandlerShare implements BigBangRegistry.Action {

    public static ClipHandlerShare create() {
        return new ClipHandlerShare();
    }

    @Override
    public void start(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // With a null title the chooser shows the platform's default heading.
        context.startActivity(Intent.createChooser(send, null));
    }
}
