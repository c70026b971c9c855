/*
 * The number of cards comes from the shared bitmaps list, and the titles come from the activity's
 * tab manager, so the activity must implement WebViewController. Opening a tab and closing one are
 * both posted as sticky HomeActivityEvents carrying the position as text. A close also removes the
 * picture entry and tells the ItemChangeListener. Through OnItemSwipeListener, a swipe handler can
 * call onItemSwiped, and the close button uses that same path.
 */
package com.norvanex.modulefunc.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.listeners.OnItemSwipeListener;
import com.norvanex.modulefunc.search.TabPreviewDialog;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main row of the tab switcher: one card per tab with its title, its captured picture and a close
 * button. A tap opens the tab; the close button or an upward swipe closes it.
 */
public class WebviewLeftAdapter extends RecyclerView.Adapter<WebviewLeftAdapter.Holder> implements OnItemSwipeListener {
    /**
     * Held, not copied, so removals here change the caller's list; a soft reference can be cleared
     * under memory pressure, and the card then shows no picture.
     */
    private final ArrayList<SoftReference<Bitmap>> bitmaps;
    private final Activity activity;
    private final TabPreviewDialog.ItemChangeListener listener;

    public WebviewLeftAdapter(ArrayList<SoftReference<Bitmap>> bitmaps, Activity activity,
                              TabPreviewDialog.ItemChangeListener listener) {
        this.bitmaps = bitmaps;
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.webview_left_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The cast throws ClassCastException if the activity does not implement WebViewController.
        List<WebContainer> tabs = ((WebViewController) activity).getTabsManager().getTabs();
        // The tab list and bitmaps can differ in length; a card past the end of the tab list gets
        // an empty title instead of an IndexOutOfBoundsException.
        holder.title.setText(position < tabs.size() ? tabs.get(position).getTitle() : "");
        SoftReference<Bitmap> ref = bitmaps.get(position);
        // A null entry or a cleared reference sets a null image, which also wipes any picture a
        // recycled holder was still showing.
        holder.shot.setImageBitmap(ref == null ? null : ref.get());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, so it stays correct after
            // earlier cards were removed; being sticky, the event also reaches a subscriber that
            // registers after it was posted.
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + holder.getAdapterPosition()));
            TabPreviewDialog.getInstance(activity).dismissLayer();
        });
        // If the holder has no position yet, the bounds check in onItemSwiped drops the -1.
        holder.close.setOnClickListener(v -> onItemSwiped(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /** Closes the tab at position and drops its card. */
    @Override
    public void onItemSwiped(int position) {
        // Rejects -1 and stale positions, for example a second tap on a card that has already been
        // removed.
        if (position < 0 || position >= bitmaps.size()) {
            return;
        }
        // Removes the entry before notifyItemRemoved, so getItemCount already matches what the
        // removal animation expects.
        bitmaps.remove(position);
        notifyItemRemoved(position);
        // The event carries the index the card had before removal, which is the tab to delete.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "" + position));
        listener.onItemChanged(position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView shot;
        final View close;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            shot = itemView.findViewById(R.id.iv_shot);
            close = itemView.findViewById(R.id.ml_close);
        }
    }
}
