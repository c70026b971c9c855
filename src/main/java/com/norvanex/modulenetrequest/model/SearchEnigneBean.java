package com.norvanex.modulenetrequest.model;

/**
 * A search engine (Gson bean, e.g. {"name":"Baidu","url":"http://m.baidu.com/s?word=%s",
 * "icon":"..."}): url holds "%s" where the query goes, intro an optional description.
 */
public class SearchEnigneBean {

    private String name;
    public String url;
    public String icon;
    private String intro;

    public SearchEnigneBean(String name, String url, String icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }
}
