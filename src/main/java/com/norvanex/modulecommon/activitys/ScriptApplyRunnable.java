/*
 * Runs with the script text that ScriptLoadRunnable passes in, and works on the same tab through
 * scriptLoadRunnable.pageLoadTask.
 */
package com.norvanex.modulecommon.activitys;

/**
 * Stops the refresh indicator, injects the loaded script and calls auto_fill_form().
 */
class ScriptApplyRunnable implements Runnable {
    final ScriptLoadRunnable scriptLoadRunnable;
    final String script;

    ScriptApplyRunnable(ScriptLoadRunnable scriptLoadRunnable, String script) {
        this.scriptLoadRunnable = scriptLoadRunnable;
        this.script = script;
    }

    @Override
    public void run() {
        scriptLoadRunnable.pageLoadTask.webViewReady.launcher.app.swipeRefreshLayout.setRefreshing(false);
        // The script runs first, so it can define auto_fill_form before the call. The try/catch
        // turns that call into a no-op when the page has no such function.
        scriptLoadRunnable.pageLoadTask.mCurrentWebView.executeJavascript("javascript:" + script);
        scriptLoadRunnable.pageLoadTask.mCurrentWebView.executeJavascript("javascript:try {auto_fill_form();}catch(e){}");
    }
}
