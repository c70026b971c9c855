/*
 * Mutable holder filled field by field through its setters, with series holding the episode links
 * as SeriesWrapper entries.
 */
package com.norvanex.modulefunc.beans;

import java.util.ArrayList;

/**
 * A title found by the video-site search, with its episode links.
 */
public class MsgBean {
    private String title;
    private String type;
    private String introduction;
    /**
     * Null until setSeries is called.
     */
    private ArrayList<SeriesWrapper> series;
    private String episode;
    private String listtag;
    private String url;
    private String imgurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public ArrayList<SeriesWrapper> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<SeriesWrapper> series) {
        this.series = series;
    }

    /** The episode count as text. */
    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    /** The site that plays it. */
    public String getListtag() {
        return listtag;
    }

    public void setListtag(String listtag) {
        this.listtag = listtag;
    }

    /** The first episode's link. */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /** One episode link. */
    public class SeriesWrapper {
        private String title;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
