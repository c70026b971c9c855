package com.baoyz.bigbang.segment;

/**
 * Stand-in for the BigBang segment library's result callback: b receives the result, a the
 * failure.
 */
public interface Callback<T> {
    void b(T result);

    void a(Exception e);
}
