/*
 * Keeps a mutable item list for list views and offers replace-or-append, insert-at-position and
 * clear operations. Each one calls notifyDataSetChanged so the attached view redraws from the new
 * contents.
 */
package com.norvanex.modulebase.views.pullListView;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PulmBaseAdapter<T> extends BaseAdapter {
	protected List<T> items;

	public PulmBaseAdapter() {
		items = new ArrayList<T>();
	}

	/**
	 * Keeps the given list itself rather than a copy, so changes made here and by the caller
	 * affect the same list.
	 */
	public PulmBaseAdapter(List<T> items) {
		this.items = items;
	}

	/**
	 * With isFirstLoad true the old items are cleared first, so a first page replaces the list
	 * instead of extending it.
	 */
	public void addMoreItems(List<T> addItems, boolean isFirstLoad) {
		if (isFirstLoad) {
			items.clear();
		}
		items.addAll(addItems);
		notifyDataSetChanged();
	}

	public void addMoreItems(int pos, List<T> addItems) {
		items.addAll(pos, addItems);
		notifyDataSetChanged();
	}

	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}

}
