package com.geek.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the GeekThread library's pools: NORMAL_THREAD tasks run on a pool of a few
 * threads (more wait in a queue), REAL_TIME_THREAD tasks on a pool that always has a free thread.
 * Each task runs at its priority; idle threads end after a while.
 */
public final class GeekThreadPools {
    private static final ThreadPoolExecutor NORMAL = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    private static final ExecutorService REAL_TIME = Executors.newCachedThreadPool();

    static {
        NORMAL.allowCoreThreadTimeOut(true);
    }

    private GeekThreadPools() {
    }

    public static void executeWithGeekThreadPool(Runnable task) {
        executeWithGeekThreadPool(task, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }

    public static void executeWithGeekThreadPool(Runnable task, ThreadType type, ThreadPriority priority) {
        (type == ThreadType.REAL_TIME_THREAD ? REAL_TIME : NORMAL).execute(() -> {
            Thread thread = Thread.currentThread();
            thread.setPriority(priority.threadPriority);
            try {
                task.run();
            } finally {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        });
    }
}
