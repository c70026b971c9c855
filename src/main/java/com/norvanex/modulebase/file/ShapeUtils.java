package com.norvanex.modulebase.file;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class ShapeUtils {

    /**
     * A filled rectangle of the given ARGB colour whose corners are rounded by radiusDp.
     */
    public static ShapeDrawable createShape(int radiusDp, int color) {
        float[] radii = new float[8];
        Arrays.fill(radii, DisplayUtils.dp2px(radiusDp));
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
