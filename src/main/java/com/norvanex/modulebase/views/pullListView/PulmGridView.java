/*
 * A GridView that asks a listener for more data when the user scrolls to the end. init installs an
 * internal scroll listener on the parent class. The overridden setOnScrollListener only stores a
 * user listener, which the internal one forwards every event to. mIsLoading blocks repeat requests
 * until onFinishLoading or onFinishLoading2 clears it, and mIsPageFinished stops requests once the
 * caller reports the last page.
 */
package com.norvanex.modulebase.views.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.norvanex.modulebase.R;

import java.util.List;

public class PulmGridView extends GridView {

	private OnScrollListener mUserOnScrollListener;
	public OnPullUpLoadMoreListener mOnPullUpLoadMoreListener;

	private View mLoadMoreView;

	// 标记是否正在加载更多
	private boolean mIsLoading;
	// 标记是否全部加载
	private boolean mIsPageFinished;

	public PulmGridView(Context context) {
		this(context, null);
	}

	public PulmGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PulmGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mIsLoading = false;
		mIsPageFinished = false;
		mLoadMoreView = new LoadMoreView(getContext());

		// super is needed here, because this class's own setOnScrollListener only records the user
		// listener and would never register this one with the grid.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mUserOnScrollListener != null) {
					mUserOnScrollListener.onScrollStateChanged(view,
							scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mUserOnScrollListener != null) {
					mUserOnScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				// last equals totalItemCount once the final item is on screen; e.g.
				// firstVisibleItem 10 plus visibleItemCount 6 against a total of 16 triggers a
				// request.
				int last = firstVisibleItem + visibleItemCount;// 最后一条显示的位置
				if (!mIsLoading && !mIsPageFinished && last == totalItemCount) {
					if (mOnPullUpLoadMoreListener != null) {
						// The flag is set before onLoadMore, so the scroll events that keep
						// arriving during the load cannot fire a second request. With no listener
						// set, nothing is flagged and nothing happens.
						mIsLoading = true;
						showLoadMoreView();
						mOnPullUpLoadMoreListener.onLoadMore();
					}
				}
			}
		});
	}

	private void showLoadMoreView() {
		findViewById(R.id.id_load_more_layout);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {

		// The internal listener stays registered; the one passed here only receives the events it
		// forwards.
		mUserOnScrollListener = l;
	}

	public void onFinishLoading(boolean isPageFinished, List<?> items,
			boolean isFirstLoad) {
		mIsLoading = false;
		setIsPageFinished(isPageFinished);
		// A null or empty list leaves the adapter untouched, even on a first load, but the loading
		// and finished flags are still updated.
		if (items != null && items.size() > 0) {
			// Requires the adapter to be a PulmBaseAdapter, set directly or wrapped in a
			// HeaderViewListAdapter; otherwise the cast throws.
			ListAdapter listAdapter = this.getAdapter();
			if (listAdapter instanceof HeaderViewListAdapter) {
				listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
			}
			PulmBaseAdapter adapter = (PulmBaseAdapter) listAdapter;
			adapter.addMoreItems(items, isFirstLoad);
		}
	}

	/**
	 * Only resets the flags, for callers that fill the adapter themselves.
	 */
	public void onFinishLoading2(boolean isPageFinished, boolean isFirstLoad) {
		mIsLoading = false;
		setIsPageFinished(isPageFinished);
	}

	private void setIsPageFinished(boolean isPageFinished) {
		this.mIsPageFinished = isPageFinished;
	}

	public void setLoadMoreView(View mLoadMoreView) {
		this.mLoadMoreView = mLoadMoreView;
	}

	public void setOnPullUpLoadMoreListener(
			OnPullUpLoadMoreListener mOnPullUpLoadMoreListener) {
		this.mOnPullUpLoadMoreListener = mOnPullUpLoadMoreListener;
	}

	public interface OnPullUpLoadMoreListener {
		public void onLoadMore();
	}
}
