package com.norvanex.moduleuser.events;

import com.example.moduledatabase.sql.model.LocalkBookMarkBean;

/**
 * A bookmark was added to the local store; the bookmark list shows it without reloading.
 */
public class AddLocalEvent {
    private final LocalkBookMarkBean bookmark;

    public AddLocalEvent(LocalkBookMarkBean bookmark) {
        this.bookmark = bookmark;
    }

    public LocalkBookMarkBean getBookmark() {
        return bookmark;
    }
}
