/*
 * OkHttp callback for LoginActivity.updateProfile. It keeps the edit type and value so that
 * ProfileUpdateRunnable can apply a confirmed edit on screen.
 */
package com.norvanex.moduleuser.ui.activitys;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

class ProfileUpdateCallback implements Callback {
    final LoginActivity activity;
    /**
     * 0 for an avatar edit, any other value for a nickname edit.
     */
    final int type;
    /**
     * Avatar URL or nickname, matching type.
     */
    final String img;

    ProfileUpdateCallback(LoginActivity activity, int type, String img) {
        this.activity = activity;
        this.type = type;
        this.img = img;
    }

    /**
     * A failed call changes nothing and shows nothing to the user.
     */
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
    }

    /**
     * The body is not read. Only a successful call applies img locally on the main thread.
     */
    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        boolean ok = response.isSuccessful();
        response.close();
        if (ok) {
            activity.runOnUiThread(new ProfileUpdateRunnable(this));
        }
    }
}
