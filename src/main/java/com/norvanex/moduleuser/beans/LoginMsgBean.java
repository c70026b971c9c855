/*
 * Holds an int status and a string detail and cookie with plain accessors. The fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package com.norvanex.moduleuser.beans;

public class LoginMsgBean {
    int status;
    String detail;
    String cookie;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
