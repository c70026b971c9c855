package com.example.moduledatabase.user;

import com.norvanex.modulebase.events.UserMsgBean;

public class UserInfoWorker {

    /** The logged-in user, or null when logged out. */
    public static UserMsgBean getUserInfo() {
        return LoginUserStore.loadLoginUser();
    }
}
