/*
 * Keeps one Bitmap in a lazily created, process-wide instance built by the nested holder class.
 * Every caller sees the same slot, and each setBitmap replaces the earlier reference.
 */
package com.norvanex.modulefunc.search;

import android.graphics.Bitmap;

public class BitmapHolder {
    private Bitmap bitmap;

    private static class SingletonHolder {
        private static final BitmapHolder INSTANCE = new BitmapHolder();
    }

    public static BitmapHolder getInstance() {
        return BitmapHolder.SingletonHolder.INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
