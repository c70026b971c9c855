/*
 * Builds a new bitmap on each call, with the counter's rounded outline and its number both drawn
 * in the given color.
 */
package com.norvanex.modulecolorful.tabbar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the tab counter of the new-tab button.
 */
public class BitmapHelper {

    /**
     * A rounded square outline of the given stroke with the number centred in it, all in color.
     */
    public static Bitmap createNumberBitmap(int number, int width, int height, int color, int strokeWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the rectangle's edge, so insetting by half a stroke keeps it
        // inside the bitmap; for 60×60 with stroke 4, the rectangle runs from 2 to 58 with corner
        // radius 12.
        float half = strokeWidth / 2f;
        float radius = Math.min(width, height) / 5f;
        canvas.drawRoundRect(new RectF(half, half, width - half, height - half), radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height / 2f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the digits vertically; the text size is half the bitmap height.
        float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(String.valueOf(number), width / 2f, baseline, paint);
        return bitmap;
    }
}
