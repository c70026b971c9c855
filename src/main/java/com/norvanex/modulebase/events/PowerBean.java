/*
 * Wraps one permission row whose per-feature columns are stored as ints and exposed as Status
 * values. Each get...Status getter passes its column through toStatus, so the int encoding lives
 * in one place. id and host have plain getters, while title and date are stored but not read here.
 */
package com.norvanex.modulebase.events;

/**
 * One row of the "power" table: a host's permission per feature. Columns hold 0 (allow),
 * 1 (deny) or 2 (ask, the column default).
 */
public class PowerBean {

    public enum Status {
        allow, ask, deny
    }

    private final int id;
    private final String host;
    private final String title;
    private final int date;
    private final int app;
    private final int alert;
    private final int video;
    private final int copy;
    private final int out;
    private final int pace;
    private final int download;
    private final int fir;
    private final int two;

    /**
     * Arguments follow column order; swapping two int columns still compiles and mislabels
     * permissions.
     */
    public PowerBean(int id, String host, String title, int date, int app, int alert, int video,
                     int copy, int out, int pace, int download, int fir, int two) {
        this.id = id;
        this.host = host;
        this.title = title;
        this.date = date;
        this.app = app;
        this.alert = alert;
        this.video = video;
        this.copy = copy;
        this.out = out;
        this.pace = pace;
        this.download = download;
        this.fir = fir;
        this.two = two;
    }

    public int getId() {
        return id;
    }

    /**
     * 0 maps to allow and 1 to deny; every other value, including 2 and unexpected codes such as
     * -1 or 3, becomes ask, so bad data falls back to asking.
     */
    private static Status toStatus(int value) {
        if (value == 0) {
            return Status.allow;
        }
        return value == 1 ? Status.deny : Status.ask;
    }

    public String getHost() {
        return host;
    }

    public Status getAppStatus() {
        return toStatus(app);
    }

    public Status getAlertStatus() {
        return toStatus(alert);
    }

    public Status getVideoStatus() {
        return toStatus(video);
    }

    public Status getCopyStatus() {
        return toStatus(copy);
    }

    public Status getOutStatus() {
        return toStatus(out);
    }

    public Status getPaceStatus() {
        return toStatus(pace);
    }

    public Status getDownloadStatus() {
        return toStatus(download);
    }

    public Status getFirStatus() {
        return toStatus(fir);
    }

    public Status getTwoStatus() {
        return toStatus(two);
    }
}
