package com.norvanex.modulenetrequest.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into ImageViews through Glide, cropped to fill the view with rounded corners.
 * radius is the corner radius in pixels.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadUrl(Context context, String url, ImageView view, int radius) {
        Glide.with(context).load(url).apply(rounded(radius)).into(view);
    }

    public void loadResource(Context context, int resId, ImageView view, int radius) {
        Glide.with(context).load(resId).apply(rounded(radius)).into(view);
    }

    public void loadBitmapDirect(Context context, Bitmap bitmap, ImageView view, int radius) {
        Glide.with(context).load(bitmap).apply(rounded(radius)).into(view);
    }

    /** Holds back loads for this context, e.g. while a list is flung. */
    public void pauseImageLoads(Context context) {
        Glide.with(context).pauseRequests();
    }

    public void resumeImageLoads(Context context) {
        Glide.with(context).resumeRequests();
    }

    private static RequestOptions rounded(int radius) {
        return new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)));
    }
}
