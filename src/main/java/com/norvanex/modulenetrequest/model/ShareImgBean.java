package com.norvanex.modulenetrequest.model;

/**
 * A share picture offered by the server (Gson bean): the image address and the page it
 * advertises.
 */
public class ShareImgBean {

    private String img;
    private String url;
}
