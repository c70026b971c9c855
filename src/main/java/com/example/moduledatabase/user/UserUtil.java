package com.example.moduledatabase.user;

import com.norvanex.modulebase.events.UserMsgBean;

public class UserUtil {

    /** The logged-in user, or null when logged out. */
    public static UserMsgBean loadLoginUser() {
        return LoginUserStore.loadLoginUser();
    }
}
