package com.geek.thread;

import com.geek.thread.task.GeekThread;

/**
 * Stand-in for the GeekThread library's manager: runs a GeekThread task on the pool of the given
 * type at the task's own priority.
 */
public final class GeekThreadManager {
    private static final GeekThreadManager INSTANCE = new GeekThreadManager();

    private GeekThreadManager() {
    }

    public static GeekThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(GeekThread task, ThreadType type) {
        GeekThreadPools.executeWithGeekThreadPool(task, type, task.getPriority());
    }
}
