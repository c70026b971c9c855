package com.geek.thread;

/**
 * Stand-in for the GeekThread library's pool choice: normal tasks share a bounded pool, real-time
 * tasks get a thread at once.
 */
public enum ThreadType {
    NORMAL_THREAD,
    REAL_TIME_THREAD
}
