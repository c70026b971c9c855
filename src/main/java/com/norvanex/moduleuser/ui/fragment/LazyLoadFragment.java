package com.norvanex.moduleuser.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that loads its data only once it is visible: lazyLoad runs when the view exists and
 * the page is shown (at once outside a pager), stopLoad when a loaded page is hidden again.
 */
public abstract class LazyLoadFragment extends Fragment {

    /** The inflated root view of getLayoutId(). */
    protected View owner;

    private boolean viewReady;
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract void lazyLoad();

    protected abstract void stopLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        owner = inflater.inflate(getLayoutId(), container, false);
        viewReady = true;
        return owner;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (!viewReady) return;
        if (getUserVisibleHint()) {
            if (!loaded) {
                loaded = true;
                lazyLoad();
            }
        } else if (loaded) {
            loaded = false;
            stopLoad();
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        loaded = false;
        super.onDestroyView();
    }
}
