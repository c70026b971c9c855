package com.geek.thread;

/**
 * Stand-in for the GeekThread library's task priority, mapped to a java.lang.Thread priority.
 */
public enum ThreadPriority {
    BACKGROUND(Thread.MIN_PRIORITY),
    NORMAL(Thread.NORM_PRIORITY),
    REAL_TIME(Thread.MAX_PRIORITY);

    final int threadPriority;

    ThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
