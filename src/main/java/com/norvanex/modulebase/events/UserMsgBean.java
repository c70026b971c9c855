package com.norvanex.modulebase.events;

import com.google.gson.Gson;

/**
 * The logged-in user (Gson bean). mkey and key identify the session to the server, cookie is
 * the login cookie; img and avatar are picture URLs.
 */
public class UserMsgBean {

    private String nickname;
    private String avatar;
    private String img;
    private String email;
    private String phone;
    private String qq;
    private String wx;
    private String key;
    private String mkey;
    private String cookie;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImg() {
        return img;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWx() {
        return wx;
    }

    public String getKey() {
        return key;
    }

    public String getMkey() {
        return mkey;
    }

    public String getCookie() {
        return cookie;
    }

    /** The JSON form, so two beans with the same content give the same text. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
