package com.norvanex.modulemovie.search.model;

import com.norvanex.modulemovie.ui.bean.MsgBean;

/**
 * A title scraped from the video site's search page; its episodes are Episode links.
 */
public class MovieItem extends MsgBean {

    /** One episode link of this title. */
    public class Episode extends SeriesWrapper {
    }
}
