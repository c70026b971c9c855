/*
 * Read-only record of one history entry. All seven fields are set once in the constructor and only
 * getters follow, with position and duration kept as strings.
 */
package com.norvanex.moduleuser.beans;

public class HistoryPlayerItem {
    private String mUrl;
    private String mTitle;
    private String mFavicon;
    private long mId;
    private String mOriginurl;
    private String mPOS;

    private String mDuring;

    public String getPOS() {
        return mPOS;
    }

    public String getDuring() {
        return mDuring;
    }

    public String getOriginurl() {
        return mOriginurl;
    }


    /**
     * The parameter order differs from the field order: originurl comes before pos and during, and
     * faviconData is stored as mFavicon.
     */
    public HistoryPlayerItem(long id, String title, String url, String faviconData,String originurl, String pos, String during) {
        mId = id;
        mTitle = title;
        mUrl = url;
        mFavicon = faviconData;
        mPOS = pos;
        mDuring = during;
        mOriginurl = originurl;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFavicon() {
        return mFavicon;
    }
}
