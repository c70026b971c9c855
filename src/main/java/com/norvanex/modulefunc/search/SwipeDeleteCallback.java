package com.norvanex.modulefunc.search;

import androidx.annotation.j0;
import androidx.annotation.k0;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o;

import com.norvanex.modulefunc.adapters.WebviewLeftAdapter;
import com.norvanex.modulefunc.listeners.OnItemSwipeListener;

/**
 * ItemTouchHelper callback with no dragging and only upward swipes. The swiped adapter position is
 * passed to the listener.
 */
public class SwipeDeleteCallback extends o.f_2 {


    private OnItemSwipeListener adapter;

    public SwipeDeleteCallback(WebviewLeftAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean A(@j0 RecyclerView recyclerView, @j0 RecyclerView.e0 viewHolder, @j0 RecyclerView.e0 target) {
        // Moving items is rejected.
        return false;
    }

    @Override
    public void D(@j0 RecyclerView.e0 viewHolder, int direction) {
        // getAdapterPosition can be -1 if the item is removed during layout, and it is passed on
        // as is.
        if (adapter != null)
            adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int l(@j0 RecyclerView recyclerView, @j0 RecyclerView.e0 viewHolder) {
        final int dragFlags = 0;
        // swipe up only
        final int swipeFlags = 1;
        return o.f_2.v(dragFlags, swipeFlags);
    }

    @Override
    public float n(@j0 RecyclerView.e0 viewHolder) {
        // An item counts as swiped once it has moved 20% of its size.
        return  0.2f;
    }

    @Override
    public void C(@k0 RecyclerView.e0 viewHolder, int actionState) {

        super.C(viewHolder, actionState);
    }
}
