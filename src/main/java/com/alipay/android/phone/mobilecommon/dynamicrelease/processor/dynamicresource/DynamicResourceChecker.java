/*
 * Validates a dynamic-release response before it is acted on, choosing a rule set by the
 * response's business type. Bundle and birdnest responses need a non-empty item list in which
 * every item passes field validation in isItemLegal and a database check on the requested apply or
 * rollback. Hotpatch responses validate only their first item, after overwriting its id and
 * version with the response version. Command responses need field validation only. Field failures
 * are reported through the behaviour logger under "Start|Fail_Server", and isHotPatchLegal changes
 * the item it checks.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.dynamicresource;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.storage.DynamicReleaseDatabaseHelper;
import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import java.util.Iterator;

@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public final class DynamicResourceChecker {
    public static boolean isLegal(Context context, DynamicResourceInfo dynamicResourceInfo) {
        // Stays false for a null or unsuccessful response and for any business type without a
        // case.
        boolean isLegal = false;
        TraceLogger.i("DynamicRelease", "checkLegal begin : " + dynamicResourceInfo);
        if (dynamicResourceInfo != null && dynamicResourceInfo.success) {
            // This enum name is the bizType string passed on to the logger and the database
            // checks.
            String bizType = dynamicResourceInfo.bizType.name();
            String version = dynamicResourceInfo.version;
            switch (dynamicResourceInfo.bizType) {
                case BUNDLE:
                case BIRDNEST:
                    isLegal = isBundleLegal(context, dynamicResourceInfo, bizType, version);
                    break;
                case HOTPATCH:
                    // A hotpatch needs a version unless it is a rollback. A non-rollback hotpatch
                    // with an empty version is logged and rejected.
                    if (!TextUtils.isEmpty(version) || dynamicResourceInfo.rollback) {
                        isLegal = isHotPatchLegal(dynamicResourceInfo, bizType, version);
                        break;
                    }
                    TraceLogger.w("DynamicRelease", "checkLegal drt= " + bizType + ", drv='" + version + "'");
                    break;
                case CMD:
                    isLegal = isCmdLegal(dynamicResourceInfo, bizType, version);
                    break;
                default:
                    break;
            }
        }
        TraceLogger.i("DynamicRelease", "checkLegal end : bRet=" + isLegal);
        return isLegal;
    }

    /**
     * Checks run in this order: id and version must be present; status 0 is accepted without file
     * checks; otherwise an MD5 and a file source are required, plus a diff MD5 when a diff is
     * supplied. For example, status 1 with fileMD5 and fileUrl set, diffUrl set and diffMD5 empty
     * is rejected.
     */
    private static boolean isItemLegal(String bizType, DynamicResourceItem dynamicResourceItem) {
        boolean legal = false;
        boolean hasFile = true;
        if (dynamicResourceItem == null) {
            return false;
        }
        // Barcode-issued items skip validation.
        if ("action.dynamic.release.barcode".equals(dynamicResourceItem.issueDesc)) {
            return true;
        }
        if (TextUtils.isEmpty(dynamicResourceItem.resId) || TextUtils.isEmpty(dynamicResourceItem.resVersion)) {
            DynamicReleaseBehaveLogger.writeLog(bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion, dynamicResourceItem.resStatus.intValue(), "Start|Fail_Server", new IllegalArgumentException("Invalid item : " + dynamicResourceItem + ", item.resId or item.resVersion is empty."), dynamicResourceItem.getLogParams());
        } else if (dynamicResourceItem.resStatus.intValue() == 0) {
            legal = true;
        } else if (TextUtils.isEmpty(dynamicResourceItem.fileMD5)) {
            DynamicReleaseBehaveLogger.writeLog(bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion, dynamicResourceItem.resStatus.intValue(), "Start|Fail_Server", new IllegalArgumentException("Invalid " + dynamicResourceItem + ": item.fileMD5 is empty."), dynamicResourceItem.getLogParams());
        } else {
            // Either inline content or a URL is enough as the file source.
            if (TextUtils.isEmpty(dynamicResourceItem.fileContent) && TextUtils.isEmpty(dynamicResourceItem.fileUrl)) {
                hasFile = false;
            }
            legal = hasFile;
            if (hasFile) {
                if ((!TextUtils.isEmpty(dynamicResourceItem.diffContent) || !TextUtils.isEmpty(dynamicResourceItem.diffUrl))
                        && !"action.dynamic.release.barcode".equals(dynamicResourceItem.issueDesc)
                        && TextUtils.isEmpty(dynamicResourceItem.diffMD5)) {
                    legal = false;
                    DynamicReleaseBehaveLogger.writeLog(bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion, dynamicResourceItem.resStatus.intValue(), "Start|Fail_Server", new IllegalArgumentException("Invalid " + dynamicResourceItem + ": item.diffMD5 is empty, while item.diffContent||item.diffUrl is not empty."), dynamicResourceItem.getLogParams());
                }
            } else {
                DynamicReleaseBehaveLogger.writeLog(bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion, dynamicResourceItem.resStatus.intValue(), "Start|Fail_Server", new IllegalArgumentException("Invalid " + dynamicResourceItem + ": item.fileContent&&item.fileUrl is empty."), dynamicResourceItem.getLogParams());
            }
        }
        return legal;
    }

    /**
     * Only the first item is examined and later items are ignored. A rollback with no items is
     * legal, while a non-rollback with no items is not. The first item must have status 1.
     */
    private static boolean isHotPatchLegal(DynamicResourceInfo dynamicResourceInfo, String bizType, String version) {
        DynamicResourceItem dynamicResourceItem;
        boolean isItemLegal;
        if (dynamicResourceInfo.rollback) {
            if (dynamicResourceInfo.item == null || dynamicResourceInfo.item.isEmpty()) {
                isItemLegal = true;
            } else {
                dynamicResourceItem = dynamicResourceInfo.item.get(0);
                if (1 != dynamicResourceItem.resStatus.intValue()) {
                    isItemLegal = false;
                    // The log entry uses the response version as both id and version, and status 1
                    // rather than the item's own status.
                    DynamicReleaseBehaveLogger.writeLog(bizType, version, version, 1, "Start|Fail_Server", new IllegalArgumentException("info.rollback=true && Invalid HotPatch item(RES_STATE_APPLY != item.resStatus):" + dynamicResourceItem), dynamicResourceItem.getLogParams());
                } else {
                    if (!TextUtils.equals(version, dynamicResourceItem.resId)) {
                        TraceLogger.w("DynamicRelease", "Adjust HotPatch Item.resId: " + dynamicResourceItem.resId + "=> " + version);
                        // The caller's item is changed in place. For example, version "2" with
                        // resId "a" and resVersion "1" becomes "2"/"2".
                        dynamicResourceItem.resId = version;
                    }
                    if (!TextUtils.equals(version, dynamicResourceItem.resVersion)) {
                        TraceLogger.w("DynamicRelease", "Adjust HotPatch Item.resVersion: " + dynamicResourceItem.resVersion + "=> " + version);
                        dynamicResourceItem.resVersion = version;
                    }
                    // Because the item was rewritten first, the id/version emptiness check in
                    // isItemLegal is in effect testing the response version.
                    isItemLegal = isItemLegal(bizType, dynamicResourceItem);
                }
            }
        } else if (dynamicResourceInfo.item == null || dynamicResourceInfo.item.isEmpty()) {
            isItemLegal = false;
        } else {
            dynamicResourceItem = dynamicResourceInfo.item.get(0);
            if (1 != dynamicResourceItem.resStatus.intValue()) {
                isItemLegal = false;
                DynamicReleaseBehaveLogger.writeLog(bizType, version, version, 1, "Start|Fail_Server", new IllegalArgumentException("info.rollback=false && Invalid HotPatch item(RES_STATE_APPLY != item.resStatus):" + dynamicResourceItem), dynamicResourceItem.getLogParams());
            } else {
                if (!TextUtils.equals(version, dynamicResourceItem.resId)) {
                    TraceLogger.w("DynamicRelease", "Adjust HotPatch Item.resId: " + dynamicResourceItem.resId + "=> " + version);
                    dynamicResourceItem.resId = version;
                }
                if (!TextUtils.equals(version, dynamicResourceItem.resVersion)) {
                    TraceLogger.w("DynamicRelease", "Adjust HotPatch Item.resVersion: " + dynamicResourceItem.resVersion + "=> " + version);
                    dynamicResourceItem.resVersion = version;
                }
                isItemLegal = isItemLegal(bizType, dynamicResourceItem);
            }
        }
        return isItemLegal;
    }

    /**
     * Status 0 asks the database helper whether rolling back to this id and version is allowed,
     * and status 1 whether applying it is. Any other status is rejected.
     */
    private static boolean isDatabaseLegal(Context context, String bizType, DynamicResourceItem dynamicResourceItem) {
        switch (dynamicResourceItem.resStatus.intValue()) {
            case 0:
                return DynamicReleaseDatabaseHelper.getInstance(context).checkRollbackOperationLegal(context, bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion);
            case 1:
                return DynamicReleaseDatabaseHelper.getInstance(context).checkApplyOperationLegal(context, bizType, dynamicResourceItem.resId, dynamicResourceItem.resVersion);
            default:
                return false;
        }
    }

    private static boolean isBundleLegal(Context context, DynamicResourceInfo dynamicResourceInfo, String bizType, String version) {
        boolean legal = dynamicResourceInfo.item != null && !dynamicResourceInfo.item.isEmpty();
        if (legal) {
            Iterator<DynamicResourceItem> it = dynamicResourceInfo.item.iterator();
            while (legal && it.hasNext()) {
                DynamicResourceItem dynamicResourceItem = it.next();
                // The loop stops at the first failing item. Because of &&, the database is queried
                // only for items whose fields pass.
                legal = isItemLegal(bizType, dynamicResourceItem) && isDatabaseLegal(context, bizType, dynamicResourceItem);
            }
            // On failure, the response version is written to the shared log context as the current
            // bundle or birdnest version, but only when it differs from the value already stored.
            if (!legal) {
                LogContext logContext = LoggerFactory.getLogContext();
                if (dynamicResourceInfo.bizType == DynamicResourceBizType.BUNDLE && !StringUtil.equals(version, logContext.getBundleVersion())) {
                    logContext.setBundleVersion(version);
                } else if (dynamicResourceInfo.bizType == DynamicResourceBizType.BIRDNEST && !StringUtil.equals(version, logContext.getBirdNestVersion())) {
                    logContext.setBirdNestVersion(version);
                }
            }
        }
        return legal;
    }

    private static boolean isCmdLegal(DynamicResourceInfo dynamicResourceInfo, String bizType, String version) {
        // Unlike bundles, command items get no database check.
        boolean legal = dynamicResourceInfo.item != null && !dynamicResourceInfo.item.isEmpty();
        if (legal) {
            Iterator<DynamicResourceItem> it = dynamicResourceInfo.item.iterator();
            while (legal && it.hasNext()) {
                legal = isItemLegal(bizType, it.next());
            }
        } else {
            // An empty or missing item list is logged here and the response is rejected.
            TraceLogger.w("DynamicRelease", "checkCmd(info=" + dynamicResourceInfo + ", drt=" + bizType + ", drv=" + version + ")");
        }
        return legal;
    }
}
