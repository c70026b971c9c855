/*
 * Runnable, posted to the UI thread, that creates an empty tab for the final restored page and
 * hands it to OpenRestoredTabCallback so it loads right away.
 */
package com.example.modulewebExposed.tabs;

import com.example.modulewebExposed.beans.UrlBean;

class OpenRestoredTabTask implements Runnable {
    final RestoreUrlsTask restoreTask;
    final UrlBean urlBean;

    OpenRestoredTabTask(RestoreUrlsTask restoreUrlsTask, UrlBean bean) {
        urlBean = bean;
        restoreTask = restoreUrlsTask;
    }

    @Override
    public void run() {
        restoreTask.manager.newTab(restoreTask.activity, null, -1, new OpenRestoredTabCallback(this));

    }

}
