/*
 * Applies a confirmed profile edit on the main thread. Type 0 loads the new avatar with rounded
 * corners into the header image; any other type sets the nickname text. Both paths then update the
 * loaded user object and call checkSession again.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.file.RoundedCornersTransform;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

class ProfileUpdateRunnable implements Runnable {
    final ProfileUpdateCallback callback;

    ProfileUpdateRunnable(ProfileUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (callback.type == 0) {
                // Corner radius 50 goes to RoundedCornersTransform, and the placeholder doubles as
                // the error image.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.nologintitle)
                        .transform(new RoundedCornersTransform(callback.activity.headPicView.getContext(), 50))
                        .error(R.drawable.nologintitle);
                // Loads through the application context rather than the activity.
                Glide.with(BaseApplication.getInstance()).load(callback.img).apply(requestOptions).into(callback.activity.headPicView);
                // The new value is written into the object loadLoginUser returns, and checkSession
                // runs only when a stored user exists.
                final UserMsgBean userMsgBean = UserUtil.loadLoginUser();
                if (userMsgBean != null) {
                    userMsgBean.setAvatar(callback.img);
                    callback.activity.checkSession();
                }
            } else {
                callback.activity.nicknameView.setText(callback.img);
                final UserMsgBean userMsgBean = UserUtil.loadLoginUser();
                if (userMsgBean != null) {
                    userMsgBean.setNickname(callback.img);
                    callback.activity.checkSession();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the screen is left as it was.
            e.printStackTrace();
        }
    }
}
