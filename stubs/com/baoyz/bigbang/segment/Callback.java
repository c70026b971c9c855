package com.baoyz.bigbang.segment;

/**
 * Stand-in for the BigBang segment library's result callback: onResult receives the result,
 * onError the failure.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(Exception e);
}
