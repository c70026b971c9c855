/*
 * Sets up a program's WebView once it exists. It applies day or night mode, registers the view in
 * the activity's program map and tab list, and shows its page in the pager. It then wires the JS
 * bridge and the download, page and chrome callbacks, and finally loads the program URL and sets
 * the title.
 */
package com.norvanex.modulecommon.activitys;

import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.norvanex.modulefunc.activitys.BaseApplication;
import custom.WebJsBridge;

/**
 * Called when a program's WebView is ready: registers it, attaches the JS bridge and callbacks
 * and loads the program URL.
 */
class ProgramWebViewReady implements WebViewProxy.WebViewReadyListener {
    final LaunchProgramRunnable launcher;

    ProgramWebViewReady(LaunchProgramRunnable launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReady(final WebViewProxy mCurrentWebView) {
        mCurrentWebView.setDayOrNight(!BaseApplication.getInstance().isNightMode());
        launcher.app.miniProgramWebViews.put(launcher.program, mCurrentWebView);
        launcher.app.webViews.add(mCurrentWebView);
        // The view is added before its index is read; for example, with three views already
        // listed, position becomes 3.
        int position = launcher.app.webViews.indexOf(mCurrentWebView);
        launcher.app.pagerAdapter.notifyDataSetChanged();
        launcher.app.webViewPager.setCurrentItem(position);
        JsBridge javaBridge = new JsBridge(launcher.app.activityContext);
        WebJsBridge mInJavaScriptLocalVellaNexObj = new WebJsBridge(javaBridge);
        // Page scripts reach the bridge under the name JSInterface.
        mCurrentWebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj, "JSInterface");
        mCurrentWebView.setDownloadListener(new DownloadLoginCallback(this));
        mCurrentWebView.setWebViewClient(new PageLoadTask(this, mCurrentWebView));
        mCurrentWebView.setWebChromeClient(new ProgramChromeCallback(this, mCurrentWebView));
        // Loading starts only after every callback is set, so events from the first page reach
        // PageLoadTask and ProgramChromeCallback.
        mCurrentWebView.loadUrl(launcher.program.getUrl());
        launcher.app.setProgramTitle(launcher.program.getName());
    }
}
