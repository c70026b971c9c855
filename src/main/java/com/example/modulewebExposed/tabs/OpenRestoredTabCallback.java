/*
 * Callback for the restored tab that must show its page at once: a non-null tab gets the home
 * view, then its saved URL or search, and the restore caller is told in every case.
 */
package com.example.modulewebExposed.tabs;

import com.norvanex.modulewebbase.webcontainer.WebContainer;

class OpenRestoredTabCallback implements WebContainer.FindListener {
    final OpenRestoredTabTask task;

    OpenRestoredTabCallback(OpenRestoredTabTask openRestoredTabTask) {
        task = openRestoredTabTask;
    }

    @Override
    public void onFind(WebContainer mmWeb) {
        if (mmWeb != null) {
            mmWeb.addHomeView();
            task.restoreTask.manager.loadUrlInTab(mmWeb, task.urlBean.getUrl());
        }
        task.restoreTask.callback.onFind(mmWeb);
    }

}
