package com.alipay.android.phone.mobilecommon.dynamicrelease.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stand-in for mPaaS's dynamic release database: which version of each resource is installed,
 * kept in SharedPreferences under "bizType/resId". This build installs no dynamic resources, so
 * the store stays empty unless something else writes it.
 */
public class DynamicReleaseDatabaseHelper {
    private static DynamicReleaseDatabaseHelper instance;
    private final SharedPreferences installed;

    private DynamicReleaseDatabaseHelper(Context context) {
        installed = context.getApplicationContext().getSharedPreferences("dynamic_release", Context.MODE_PRIVATE);
    }

    public static synchronized DynamicReleaseDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicReleaseDatabaseHelper(context);
        }
        return instance;
    }

    /** Applying is legal unless that very version is installed already. */
    public boolean checkApplyOperationLegal(Context context, String bizType, String resId, String resVersion) {
        return !TextUtils.equals(installed.getString(bizType + "/" + resId, null), resVersion);
    }

    /** Rolling back is legal only for a resource that is installed. */
    public boolean checkRollbackOperationLegal(Context context, String bizType, String resId, String resVersion) {
        return installed.contains(bizType + "/" + resId);
    }
}
