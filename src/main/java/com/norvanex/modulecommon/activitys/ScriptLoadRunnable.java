package com.norvanex.modulecommon.activitys;

import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulewebbase.utils.WebPageUtils;

/**
 * Builds the page helper script (form autofill, submit hooks) for a finished page off the UI
 * thread and hands it to ScriptApplyRunnable on the UI thread.
 */
class ScriptLoadRunnable implements Runnable {
    final PageLoadTask pageLoadTask;
    final String url;

    ScriptLoadRunnable(PageLoadTask pageLoadTask, String url) {
        this.pageLoadTask = pageLoadTask;
        this.url = url;
    }

    @Override
    public void run() {
        // ScriptApplyRunnable adds the "javascript:" prefix itself.
        String script = WebPageUtils.fillUrlIntoJs(url,
                JsScripts.pageHelperScript.substring("javascript:".length()));
        pageLoadTask.webViewReady.launcher.app.runOnUiThread(new ScriptApplyRunnable(this, script));
    }
}
