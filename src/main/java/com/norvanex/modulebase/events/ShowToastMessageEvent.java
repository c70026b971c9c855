package com.norvanex.modulebase.events;

/**
 * Asks whichever screen subscribes to show msg as a toast.
 */
public class ShowToastMessageEvent {

    private final String msg;

    public ShowToastMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
