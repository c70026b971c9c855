/*
 * Dialog click handler for UrlLoadTask: it stops the owner's current tab and loads the task's URL
 * from its last "http" onward, keeping addWeb.
 */
package com.example.modulewebExposed.tabs;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final UrlLoadTask task;

    RetryClickListener(UrlLoadTask urlLoadTask) {
        this.task = urlLoadTask;
    }

    @Override
    public void onClick(View view) {
        this.task.owner.currentTab.stopLoading();
        this.task.owner.currentTab.loadUrl(this.task.finalResultUrl.substring(this.task.finalResultUrl.lastIndexOf("http")), this.task.addWeb);
    }
}
