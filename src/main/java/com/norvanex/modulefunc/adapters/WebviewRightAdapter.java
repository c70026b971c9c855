/*
 * Builds each cell in code as a 48 by 80 dp ImageView with 4 dp margins, centre-cropped over a
 * faint background. Both the count and the pictures come from the shared bitmaps list. A tap posts
 * a sticky SELECTPAGE event with the tapped position and closes the preview layer, the same way a
 * tap on the main row does.
 */
package com.norvanex.modulefunc.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulefunc.search.TabPreviewDialog;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Strip of small tab pictures under the switcher's main row; a tap opens that tab.
 */
public class WebviewRightAdapter extends RecyclerView.Adapter<WebviewRightAdapter.Holder> {
    private final ArrayList<SoftReference<Bitmap>> bitmaps;
    private final Activity activity;

    public WebviewRightAdapter(ArrayList<SoftReference<Bitmap>> bitmaps, Activity activity) {
        this.bitmaps = bitmaps;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView shot = new ImageView(activity);
        int margin = DisplayUtils.dp2px(4);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(DisplayUtils.dp2px(48), DisplayUtils.dp2px(80));
        lp.setMargins(margin, margin, margin, margin);
        shot.setLayoutParams(lp);
        // Centre-crop fills the fixed cell without distortion and trims whatever overflows.
        shot.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The background shows through when a picture is missing or its soft reference has been
        // cleared.
        shot.setBackgroundColor(0x22000000);
        return new Holder(shot);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SoftReference<Bitmap> ref = bitmaps.get(position);
        ((ImageView) holder.itemView).setImageBitmap(ref == null ? null : ref.get());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it reflects any earlier insertions or
            // removals.
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + holder.getAdapterPosition()));
            TabPreviewDialog.getInstance(activity).dismissLayer();
        });
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * No fields: the item view itself is the ImageView that bind casts and fills.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
