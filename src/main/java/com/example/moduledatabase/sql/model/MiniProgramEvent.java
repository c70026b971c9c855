package com.example.moduledatabase.sql.model;

import java.io.Serializable;

/**
 * A mini program (light app): name, start url, icon, intro and title bar colour (topcoler). Comes
 * from the server as JSON, is stored as JSON in "minipv3" and passed to LightApp as an extra.
 */
public class MiniProgramEvent implements Serializable {
    private int id;
    private String name;
    private String url;
    private String img;
    private String intro;
    private String topcoler;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }

    public String getTopcoler() {
        return topcoler;
    }

    public void setTopcoler(String topcoler) {
        this.topcoler = topcoler;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
