package com.geek.thread.task;

import com.geek.thread.ThreadPriority;

/**
 * Stand-in for the GeekThread library's task: a Runnable with a priority. Subclasses put the work
 * in run(); the pool sets the thread priority around it.
 */
public class GeekThread implements Runnable {
    private final ThreadPriority priority;

    public GeekThread(ThreadPriority priority) {
        this.priority = priority;
    }

    public ThreadPriority getPriority() {
        return priority;
    }

    @Override
    public void run() {
    }
}
