/*
 * Lets the tab list delete items by swiping. Dragging is disabled, and each completed swipe is
 * forwarded, as an adapter position, to the adapter's OnItemSwipeListener.
 */
package com.norvanex.modulefunc.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.norvanex.modulefunc.adapters.WebviewLeftAdapter;
import com.norvanex.modulefunc.listeners.OnItemSwipeListener;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {


    private OnItemSwipeListener adapter;

    public SwipeDeleteCallback(WebviewLeftAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION (-1) if the item is no longer bound; it is
        // passed on unchanged.
        if (adapter != null)
            adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = 0;
        // swipe up only
        final int swipeFlags = 1;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * A swipe counts once the item has moved 20% of its size; shorter swipes spring back.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return  0.2f;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {

        super.onSelectedChanged(viewHolder, actionState);
    }
}
