/*
 * Static helpers for view ids, view backgrounds and screen measurements; each one picks a newer
 * platform call when Build.VERSION.SDK_INT allows it and a fallback otherwise. getScreenHeight
 * builds on getNavigationBarHeight, which returns 0 unless hasNavigationBar reports a bar. The
 * only shared state is the id counter used below API 17.
 */
package browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class DisplayUtils{

	/**
	 * Integer division, so this is 16, not 16.67.
	 */
	public static final long FRAME_INTERVAL_MS = 1000 / 60;

	/**
	 * Next id to hand out on older platforms. It starts at 1 and is shared across threads, which
	 * is why it is atomic.
	 */
	private static final AtomicInteger sNextViewId = new AtomicInteger(1);

	@SuppressLint("NewApi")
	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lock-free retry: if another thread changes the counter between get and
			// compareAndSet, the loop reads it again, so two callers never receive the same id.
			// Example: a caller that reads 0x00FFFFFF gets 0x00FFFFFF, and the counter wraps to 1.
			for (;;) {
				final int result = sNextViewId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextViewId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}

	public static void setBackgroundCompat(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	public static int dpToPx(float dp) {
		// Scales by the app-wide display density, then truncates to int. Example: 1.3 dp at
		// density 2.0 gives 2.6, which becomes 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getInstance().getResources()
				.getDisplayMetrics());
	}

	public static boolean hasNavigationBar(Activity c) {

		// From API 17 a bar is inferred when the physical height differs from the usable app
		// height, e.g. real 2340 against usable 2208 gives true. Only the y values are compared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display d = c.getWindowManager().getDefaultDisplay();
			Point displayPoint = new Point();
			Point realPoint = new Point();
			d.getSize(displayPoint);
			d.getRealSize(realPoint);

			return realPoint.y != displayPoint.y;
		} else {
			// Without hardware menu and back keys, a software navigation bar is assumed
			boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			return !(hasMenuKey || hasBackKey);

		}

	}

	public static int getNavigationBarHeight(Activity context) {

		if (!hasNavigationBar(context))
			return 0;
		Resources resources = context.getResources();
		// Looks up the framework's own dimension by name and converts it to pixels for the current
		// density.
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}


	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Adds the usable display height to getNavigationBarHeight, which is 0 when there is no bar.
	 */
	public static int getScreenHeight(Activity context) {

		Display display = context.getWindowManager().getDefaultDisplay();

		return display.getHeight() + getNavigationBarHeight(context);
	}


}
