package com.norvanex.modulewebbase.webcontainer;

/**
 * Answer to a page's alert or confirm dialog; the page waits until one of the two is called.
 */
public interface JsResultCallback {

    void cancel();

    void confirm();
}
