package com.norvanex.modulecommon.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.modulewebExposed.tabs.WebViewProxy;

import java.util.Map;

/**
 * Shows a program in the light app: a program already open (same id) is brought to the front,
 * any other gets a new web view that ProgramWebViewReady fills once it exists.
 */
class LaunchProgramRunnable implements Runnable {
    final LightApp app;
    final MiniProgramEvent program;
    final Intent intent;

    LaunchProgramRunnable(LightApp app, MiniProgramEvent program, Intent intent) {
        this.app = app;
        this.program = program;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The launch url checks (payment page, vendor links) read the intent of this program.
        app.setIntent(intent);
        try {
            if (!TextUtils.isEmpty(program.getTopcoler())) {
                app.setThemeColor(Color.parseColor(program.getTopcoler()));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        for (Map.Entry<MiniProgramEvent, WebViewProxy> entry : app.miniProgramWebViews.entrySet()) {
            if (entry.getKey().getId() == program.getId()) {
                app.currentWebView = entry.getValue();
                app.webViewPager.setCurrentItem(app.webViews.indexOf(app.currentWebView));
                app.setProgramTitle(program.getName());
                return;
            }
        }
        app.currentWebView = new WebViewProxy(app, null, new ProgramWebViewReady(this),
                app instanceof LightSysApp);
    }
}
