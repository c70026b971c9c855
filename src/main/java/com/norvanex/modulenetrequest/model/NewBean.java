package com.norvanex.modulenetrequest.model;

/**
 * A notice from the server (Gson bean): its title and the page it opens.
 */
public class NewBean {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
