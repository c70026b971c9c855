package com.norvanex.modulewebbase.core;

/**
 * The kind of view on top of a tab. The state numbers are stored in settings ("select core",
 * per-site core) and passed as core tags; -1 is used by callers for "the default core".
 */
public enum CoreType {
    UCWEBVIEW(0), SYSWEBVIEW(1), X5WEBVIEW(2), YJSEARCHVIEW(3), HOMEVIEW(4);

    private final int state;

    CoreType(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
