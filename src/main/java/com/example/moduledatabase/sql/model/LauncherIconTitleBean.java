package com.example.moduledatabase.sql.model;

import java.io.Serializable;

/**
 * How a launcher icon looks: its title, the short text drawn on the icon (stitle), background,
 * title and short-text colours, and the image (a built-in name such as "bd5", a file path or a
 * URL). Stored as JSON in the TITLE column of "lc_collects". Setters return this.
 */
public class LauncherIconTitleBean implements Serializable {
    private String title;
    private String stitle;
    private int colorbg;
    private int colortitle;
    private int colorstitle;
    private String img;
    private int mode;

    public String getTitle() {
        return title;
    }

    public LauncherIconTitleBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getStitle() {
        return stitle;
    }

    public LauncherIconTitleBean setStitle(String stitle) {
        this.stitle = stitle;
        return this;
    }

    public int getColorbg() {
        return colorbg;
    }

    public LauncherIconTitleBean setColorbg(int colorbg) {
        this.colorbg = colorbg;
        return this;
    }

    public int getColortitle() {
        return colortitle;
    }

    public LauncherIconTitleBean setColortitle(int colortitle) {
        this.colortitle = colortitle;
        return this;
    }

    public int getColorstitle() {
        return colorstitle;
    }

    public LauncherIconTitleBean setColorstitle(int colorstitle) {
        this.colorstitle = colorstitle;
        return this;
    }

    public String getImg() {
        return img;
    }

    public LauncherIconTitleBean setImg(String img) {
        this.img = img;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public LauncherIconTitleBean setMode(int mode) {
        this.mode = mode;
        return this;
    }
}
