package com.norvanex.modulemovie.ui.bean;

/**
 * A title found by the movie search: the fields and episode links of the search's MsgBean.
 */
public class MsgBean extends com.norvanex.modulefunc.beans.MsgBean {
}
