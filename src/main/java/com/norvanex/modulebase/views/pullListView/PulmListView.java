package com.norvanex.modulebase.views.pullListView;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for more data when the last item scrolls into view, showing the
 * load-more view as a footer until onFinishLoading2 is called.
 */
public class PulmListView extends ListView {

    private OnScrollListener mUserOnScrollListener;
    private OnPullUpLoadMoreListener mOnPullUpLoadMoreListener;
    private View mLoadMoreView;
    private boolean mIsLoading;
    private boolean mIsPageFinished;

    public PulmListView(Context context) {
        super(context);
        mLoadMoreView = new LoadMoreView(context);
        // The internal listener stays installed; setOnScrollListener only stores the caller's one.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mUserOnScrollListener != null) {
                    mUserOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (mUserOnScrollListener != null) {
                    mUserOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                if (!mIsLoading && !mIsPageFinished && mOnPullUpLoadMoreListener != null
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsLoading = true;
                    addFooterView(mLoadMoreView);
                    mOnPullUpLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mUserOnScrollListener = l;
    }

    /**
     * Ends the current load: hides the load-more footer and, with isPageFinished, stops asking
     * for more pages.
     */
    public void onFinishLoading2(boolean isPageFinished, boolean isFirstLoad) {
        mIsLoading = false;
        mIsPageFinished = isPageFinished;
        removeFooterView(mLoadMoreView);
    }

    public void setLoadMoreView(View loadMoreView) {
        removeFooterView(mLoadMoreView);
        mLoadMoreView = loadMoreView;
    }

    public void setOnPullUpLoadMoreListener(OnPullUpLoadMoreListener listener) {
        mOnPullUpLoadMoreListener = listener;
    }

    public interface OnPullUpLoadMoreListener {
        void onLoadMore();
    }
}
