/*
 * Turns the choice made in the geolocation bottom menu shown by ProgramChromeCallback into a
 * GeoPermissionCallback answer for the requesting origin. The menu index picks the two booleans
 * passed to callback.invoke. For the two allowing choices on API 23 or newer, it also asks the
 * hosting activity for fine and coarse location permission when either is not yet granted.
 */
package com.norvanex.modulecommon.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;

/**
 * Callback for geolocation menu item click: allow/deny/allow and remember/deny and remember,
 * and request location permission when allowed.
 */
class GeoMenuClickListener implements OnMenuItemClickListener {
    final ProgramChromeCallback programChromeCallback;
    final GeoPermissionCallback.Callback callback;
    final String origin;

    GeoMenuClickListener(ProgramChromeCallback programChromeCallback, GeoPermissionCallback.Callback callback, String origin) {
        this.programChromeCallback = programChromeCallback;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(String text, int index) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Indexes follow the item order pos_tip1 to pos_tip4 built in
        // onGeolocationPermissionsShowPrompt. Index 0 passes true, false; 1 passes false, false; 2
        // passes true, true; 3 passes false, true.
        switch (index) {
            case 0:
                // The origin is answered first. The system permission request below runs
                // separately and its outcome does not change this answer.
                callback.invoke(origin, true, false);
                // Runtime permission checks exist only from API 23, so older devices skip the
                // request entirely.
                if (currentapiVersion >= 23) {
                    if (ContextCompat.checkSelfPermission(programChromeCallback.webViewReady.launcher.app.activityContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(programChromeCallback.webViewReady.launcher.app.activityContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is used in both allowing branches, and activityContext
                        // must be an Activity for this cast to succeed.
                        ActivityCompat.requestPermissions((Activity) programChromeCallback.webViewReady.launcher.app.activityContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
                break;
            case 1:
                callback.invoke(origin, false, false);
                break;
            case 2:
                callback.invoke(origin, true, true);
                if (currentapiVersion >= 23) {
                    if (ContextCompat.checkSelfPermission(programChromeCallback.webViewReady.launcher.app.activityContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(programChromeCallback.webViewReady.launcher.app.activityContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) programChromeCallback.webViewReady.launcher.app.activityContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
                break;
            case 3:
                callback.invoke(origin, false, true);
                break;
            // Any other index leaves the callback unanswered.
            default:
                break;
        }
    }
}
