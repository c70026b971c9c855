/*
 * Answers whether any of a set of runtime permissions is currently denied, checking each one
 * against the application context.
 */
package com.norvanex.modulebase.file;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionChecker {

    private final Context appContext;

    public PermissionChecker(@NonNull Context context) {
        // Only the application context is kept, so the checker does not hold on to an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Stops at the first denied permission. An empty list returns false.
     */
    public boolean anyPermissionDenied(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) return true;
        }
        return false;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
