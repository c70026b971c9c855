/*
 * Receives the blank tab created for a restored page and records its URL and title as a delayed
 * load instead of loading it now.
 */
package com.example.modulewebExposed.tabs;

import com.norvanex.modulewebbase.webcontainer.WebContainer;

class SetDalyLoadCallback implements WebContainer.FindListener {
    final LoadRestoredTabTask task;

    SetDalyLoadCallback(LoadRestoredTabTask loadRestoredTabTask) {
        task = loadRestoredTabTask;
    }

    @Override
    public void onFind(WebContainer mweb) {
        mweb.setDalyLoad(task.urlBean.getUrl(), task.urlBean.getTitle());
    }

}
