/*
 * Collects one request's details through setters alone; with no getters, its field names, which
 * follow the webRequest detail keys, are all a receiver sees.
 */
package com.norvanex.modulebase.beans;

/**
 * Details of a page request as the extension webRequest API describes them, sent as JSON.
 */
public class WebCrxDetailBean {

    private String requestId;
    private String url;
    private String method;
    private String type;
    private String documentUrl;
    private String initiator;
    /**
     * frameId, parentFrameId and tabId default to 0 until their setters run, so an unset id cannot
     * be told from a real 0.
     */
    private int frameId;
    private int parentFrameId;
    private int tabId;
    /**
     * timeStamp is a long, so values past the int range fit without overflow.
     */
    private long timeStamp;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setParentFrameId(int parentFrameId) {
        this.parentFrameId = parentFrameId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
