package com.baoyz.bigbang.segment;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the BigBang segment library's main-thread callback: the parser's result or failure
 * is posted to the main thread and handed to onSuccess or onFailure there.
 */
public abstract class HandlerCallback<T> implements Callback<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);

    @Override
    public void onResult(T result) {
        handler.post(() -> onSuccess(result));
    }

    @Override
    public void onError(Exception e) {
        handler.post(() -> onFailure(e));
    }
}
