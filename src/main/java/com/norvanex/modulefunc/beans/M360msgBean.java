package com.norvanex.modulefunc.beans;

/**
 * CSS selectors for scraping a video site's search page (and the Douban score), read with Gson
 * from the built-in JSON or the server's copy.
 */
public class M360msgBean {
    private String doubanpf;
    private String mainurl;
    private String bodys;
    private String title;
    private String type;
    private String intro;
    private String partsbody;
    private String partsbody2;
    private String partsbody3;
    private String img;
    private String source;

    /** The Douban score element. */
    public String getDoubanpf() {
        return doubanpf;
    }

    /** Search page URL with a %s for the keyword. */
    public String getMainurl() {
        return mainurl;
    }

    /** One result item. */
    public String getBodys() {
        return bodys;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }

    /** Episode links, tried in this order: partsbody, partsbody2 (one link), partsbody3. */
    public String getPartsbody() {
        return partsbody;
    }

    public String getPartsbody2() {
        return partsbody2;
    }

    public String getPartsbody3() {
        return partsbody3;
    }

    public String getImg() {
        return img;
    }

    /** The site that plays the item. */
    public String getSource() {
        return source;
    }
}
