package com.norvanex.modulebase.events;

/**
 * A cloud-drive search site (Gson bean): display name and a URL template with %s for the query.
 */
public class BaiDuYunSearchBean {

    private String name;
    private String url;

    public BaiDuYunSearchBean(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
