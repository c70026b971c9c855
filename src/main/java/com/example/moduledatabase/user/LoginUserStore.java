package com.example.moduledatabase.user;

import android.text.TextUtils;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvanex.modulebase.events.UserMsgBean;

/**
 * The logged-in user, read from the login cookie that SharedPrefs keeps. When the cookie is a
 * JSON object its fields (nickname, avatar, key, mkey, ...) fill the user; the cookie itself is
 * always available as the user's cookie.
 */
public class LoginUserStore {

    /** Returns a fresh bean on each call, or null when nobody is logged in. */
    public static UserMsgBean loadLoginUser() {
        String cookie = SharedPrefs.getLoginCookie();
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        JsonObject json = new JsonObject();
        if (cookie.trim().startsWith("{")) {
            try {
                json = JsonParser.parseString(cookie).getAsJsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject();
            }
        }
        if (!json.has("cookie")) {
            json.addProperty("cookie", cookie);
        }
        return new Gson().fromJson(json, UserMsgBean.class);
    }
}
