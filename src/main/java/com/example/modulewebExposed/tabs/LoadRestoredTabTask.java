/*
 * Runnable that, on the UI thread, opens one restored page as a blank tab whose URL is only stored
 * for a delayed load through SetDalyLoadCallback.
 */
package com.example.modulewebExposed.tabs;

import com.example.modulewebExposed.beans.UrlBean;

class LoadRestoredTabTask implements Runnable {
    final RestoreUrlsTask restoreTask;
    final UrlBean urlBean;

    LoadRestoredTabTask(RestoreUrlsTask restoreUrlsTask, UrlBean bean) {
        urlBean = bean;
        restoreTask = restoreUrlsTask;
    }

    @Override
    public void run() {
        restoreTask.manager.newTab(restoreTask.activity, null, -1, new SetDalyLoadCallback(this));
    }

}
