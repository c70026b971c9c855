package com.uc.webview.export.extension;

/**
 * Stand-in for the UC web SDK's RenderProcessGoneDetail: why the renderer of a page went away, as
 * the Android core reports it.
 */
public class RenderProcessGoneDetail {
    private final boolean crashed;

    public RenderProcessGoneDetail(boolean crashed) {
        this.crashed = crashed;
    }

    /** True if the renderer crashed, false if the system killed it. */
    public boolean didCrash() {
        return crashed;
    }
}
