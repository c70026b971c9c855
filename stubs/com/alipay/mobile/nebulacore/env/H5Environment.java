package com.alipay.mobile.nebulacore.env;

import android.content.Context;

/**
 * Stand-in for mPaaS Nebula's H5Environment: the container's application context, which is the
 * app's own Application.
 */
public final class H5Environment {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
