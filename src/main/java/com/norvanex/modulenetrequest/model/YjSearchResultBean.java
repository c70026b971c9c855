package com.norvanex.modulenetrequest.model;

/**
 * One search result row: title and introduction (may hold HTML), the page url, a small icon,
 * a picture (imgurl) and the bottom line (source). directUrl is an address or id the row opens
 * directly; weight orders and marks rows (200 pinned, -1 group head).
 */
public class YjSearchResultBean {

    private String title;
    private String url;
    private String introduction;
    private String icon;
    /** Empty for rows without a picture (web results). */
    private String imgurl = "";
    private String bottom;
    private String directUrl;
    private int weight;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
