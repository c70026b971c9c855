package com.example.moduledatabase.sql.model;

/**
 * A subscription source ("dingyue"): how to request a result page (MURL) and how to pick the
 * results out of it (CONTENT). Stored as JSON in the "dingyue" table.
 */
public class DingyueBean {

    /** URL: fetch the page over HTTP; WEB: load it in a hidden WebView. */
    public enum Type {
        URL, WEB
    }

    /** JSOUP: CSS selectors; JS: a script run in the page. */
    public enum CoType {
        JS, JSOUP
    }

    private int id;
    public String title;
    public MURL url;
    public CONTENT content;
    private String introduction;
    private String after;
    private int time;
    private boolean open;
    private boolean siglepage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MURL getUrl() {
        return url;
    }

    public void setUrl(MURL url) {
        this.url = url;
    }

    public MURL getUrlRule() {
        return url;
    }

    public void setContent(CONTENT content) {
        this.content = content;
    }

    public CONTENT getContentRule() {
        return content;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** True when the user has turned this served source on (its token is in the read setting). */
    public boolean isOpen() {
        return open;
    }

    /** True when the source has only one page of results. */
    public boolean isSiglepage() {
        return siglepage;
    }

    public void setSiglepage(boolean siglepage) {
        this.siglepage = siglepage;
    }

    /**
     * The request: ct is the link template (with %page for the page number), mo the method
     * ("GET" or "POST"), data the POST body, ua the user agent, start the first page number.
     */
    public static class MURL {
        public Type tps;
        public String ct;
        public String mo;
        public String data;
        public String ua;
        private String origin;
        private String icon;
        private int start;

        public void setType(Type tps) {
            this.tps = tps;
        }

        public String getContentType() {
            return ct;
        }

        public void setContentType(String ct) {
            this.ct = ct;
        }

        public String getUrl() {
            return ct;
        }

        public String getLinkTemplate() {
            return ct;
        }

        public void setMode(String mo) {
            this.mo = mo;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUserAgent() {
            return ua;
        }

        public void setUserAgent(String ua) {
            this.ua = ua;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getPageStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * The result picking: for JSOUP the selectors of a result item and of its title, url, intro
     * and img (head is put before each result url); for JS the script, kept in url.
     */
    public static class CONTENT {
        public CoType tps;
        public String item;
        public String title;
        public String url;
        public String intro;
        public String head;
        public String img;

        public CoType getType() {
            return tps;
        }

        public void setType(CoType tps) {
            this.tps = tps;
        }

        public String getScript() {
            return url;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
