/*
 * Runnable posted to the UI thread for one web subscription; it passes the item, plus the page and
 * result callback held by its ListCallback, to dispatchTask.
 */
package com.norvanex.modulefunc.search;

import com.example.moduledatabase.sql.model.DingyueBean;

class DispatchTask implements Runnable {
    final DingyueBean item;
    final ListCallback listCallback;

    DispatchTask(ListCallback listCallback, DingyueBean item) {
        this.listCallback = listCallback;
        this.item = item;
    }

    @Override
    public void run() {
        listCallback.searcher.dispatchTask(item, listCallback.callback, listCallback.page);
    }
}
