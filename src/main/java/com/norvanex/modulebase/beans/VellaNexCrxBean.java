package com.norvanex.modulebase.beans;

import java.io.File;
import java.util.List;

/**
 * An installed browser extension: its manifest.json (Gson fields name, browser_action,
 * background) plus where it lives. The unpacked folder at path is served by a FileServer on
 * 127.0.0.1:port, and pages are addressed by their absolute path on that server.
 */
public class VellaNexCrxBean {

    private String name;
    private BrowserAction browser_action;
    private Background background;

    private transient String path;
    private transient int port;
    private transient int localStatus;
    private transient String manifest_string;
    private transient String locales_string;

    public static class BrowserAction {
        private String default_popup;
        private String default_title;

        public String getDefault_popup() {
            return default_popup;
        }

        public String getDefault_title() {
            return default_title;
        }
    }

    public static class Background {
        private List<String> scripts;

        public List<String> getScripts() {
            return scripts;
        }
    }

    /** The extension's id: the name of its folder. */
    public String getID() {
        return path == null ? null : new File(path).getName();
    }

    public String getName() {
        return name;
    }

    public BrowserAction getBrowser_action() {
        return browser_action;
    }

    public Background getBackground() {
        return background;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public String getManifest_string() {
        return manifest_string;
    }

    public void setManifestString(String manifest) {
        this.manifest_string = manifest;
    }

    /** The _locales messages.json text for the current language. */
    public String getLocales_string() {
        return locales_string;
    }

    public void setLocalesString(String locales) {
        this.locales_string = locales;
    }

    /** URL of file inside the extension folder, e.g. "popup.html"; "" gives the folder URL. */
    public String getBaseUrl(String file) {
        if (file == null) {
            file = "";
        } else if (file.startsWith("/")) {
            file = file.substring(1);
        }
        return "http://127.0.0.1:" + port + path + "/" + file;
    }
}
