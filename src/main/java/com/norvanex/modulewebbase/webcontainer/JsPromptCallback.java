package com.norvanex.modulewebbase.webcontainer;

/**
 * Answer to a page's prompt dialog: confirm gives window.prompt its return value, cancel makes it
 * return null.
 */
public interface JsPromptCallback {

    void cancel();

    void confirm(String result);
}
