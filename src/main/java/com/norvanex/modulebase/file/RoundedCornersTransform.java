/*
 * A Glide transformation that center-crops the image through CenterCrop, then redraws the cropped
 * bitmap into a bitmap of the same size with rounded corners. The target bitmap comes from the
 * pool when one is free and is created otherwise. The corner radius is given in dp, converted to
 * pixels, and also keys the disk cache.
 */
package com.norvanex.modulebase.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransform extends CenterCrop {

    private static float radius = 10f;

    public RoundedCornersTransform(Context context) {
        // With no size given, the corners use 10 dp.
        this(context, 10);
    }

    public RoundedCornersTransform(Context context, int dp) {
        super();
        this.radius = DisplayUtils.dpToPx(dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return applyRoundedCorners(pool, transform);
    }

    private static Bitmap applyRoundedCorners(BitmapPool pool, Bitmap source) {

        if (source == null) return null;

        // A pooled ARGB_8888 bitmap of the cropped size is reused when available; a null from the
        // pool leads to a new allocation.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With CLAMP the shader paints the source pixels inside the rectangle. Drawing a round
        // rect with this paint copies the image while leaving the corners undrawn.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    /**
     * Appends the radius in pixels rounded to an int, so a radius of 27.5 gives the suffix 28.
     */
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(Key.CHARSET));
    }
}
