package com.norvanex.modulebase.file;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.Locale;

/**
 * Device facts (network, screen, locale, microphone) are read from the device. The channel and
 * market flags describe this build: a domestic build that is not a store, Google Play or partner
 * ("rain") edition, so they keep every feature on. Not final: PrivacyHelper extends it.
 */
public class DeviceUtils {

    public static String getAppPackageName() {
        return BaseApplication.getInstance().getPackageName();
    }

    /**
     * The application id, which is also the package name; FileProvider authorities are built from
     * it.
     */
    public static String getAppId() {
        return getAppPackageName();
    }

    /**
     * The language code of the default locale, e.g. "zh" or "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Closes the soft keyboard of the activity being left before another screen opens on top.
     */
    public static void prepareLaunch(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                KeyboardUtils.hideKeyboard(focus);
            }
        }
    }

    /**
     * False on this build, so the general help page is used.
     */
    public static boolean checkDevice(Context context) {
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getNetworkType(context) != NetworkUtils.NETWORK_NONE;
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_WIFI;
    }

    public static boolean isMobile(Context context) {
        return NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE;
    }

    /**
     * True on large and extra-large screens (about 7 inches and up).
     */
    public static boolean isTablet(Context context) {
        return AppUtils.isLargeScreen(context);
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /**
     * True when the app's locale is set to mainland China.
     */
    public static boolean isChina(Context context) {
        return "CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isGoogle(Context context) {
        return false;
    }

    public static boolean isPlay(Context context) {
        return false;
    }

    public static boolean isStoreVersion(Context context) {
        return false;
    }

    public static boolean isDomesticVersion(Context context) {
        return true;
    }

    public static boolean isChannelRestricted(Context context) {
        return false;
    }

    public static boolean isMarketRestricted(Context context) {
        return false;
    }

    public static boolean isRegionRestricted(Context context) {
        return false;
    }

    public static boolean isRainChannel(Context context) {
        return false;
    }

    public static boolean isRainsPlatform(Context context) {
        return false;
    }

    public static boolean isLimitedMode(Context context) {
        return false;
    }

    public static boolean isEmailAccountMode(Context context) {
        return false;
    }

    public static boolean isQqLoginDisabled(Context context) {
        return false;
    }

    public static boolean disablesQqLogin(Context context) {
        return false;
    }

    public static boolean hidesQqLogin(Context context) {
        return false;
    }

    public static boolean hideTvProjection(Context context) {
        return false;
    }

    /**
     * Voice search needs a microphone; without one every voice entry is hidden.
     */
    public static boolean isVoiceUnavailable(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static boolean isVoiceDisabled(Context context) {
        return isVoiceUnavailable(context);
    }

    public static boolean shouldHideVoiceIcon(Context context) {
        return isVoiceUnavailable(context);
    }
}
