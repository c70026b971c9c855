package com.norvanex.modulebase.file;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Conversions without a Context use the system display metrics, which match the app's unless the
 * app overrides its density.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Honours the user's font scale, so 12 sp is larger than 12 dp with large fonts on.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The usable height of the display in pixels, without the navigation bar.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Draws the activity's window, status bar area included, into a new bitmap. The window must
     * already be laid out.
     */
    public static Bitmap captureActivity(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureScreen(Activity activity) {
        return captureActivity(activity);
    }

    /**
     * Fades the activity window from one alpha to the other, see WindowUtils.animateWindowAlpha.
     */
    public static void animateBackgroundAlpha(Activity activity, float from, float to) {
        WindowUtils.animateWindowAlpha(activity, from, to);
    }

    public static void setBackgroundAlpha(Activity activity, float from, float to) {
        WindowUtils.animateWindowAlpha(activity, from, to);
    }
}
