package com.norvanex.modulebase.beans;

/**
 * A menu entry added by an extension or script (Gson bean). key is "name#id" for an extension
 * menu, js a script to run instead, value the data handed to the click handler.
 */
public class PlugMenuBean {

    private String title;
    private String icon;
    private String key;
    private String js;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getJs() {
        return js;
    }

    public String getValue() {
        return value;
    }
}
