/*
 * Gives paging requests one shared cached pool, created on first use.
 */
package com.tordanor.android.core.ui.common.pagination.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The executor that paging requests run on: daemon threads, made anew if the old pool was shut down.
 */
public final class BackgroundExecutor {
    /**
     * Only the synchronized getter reads or replaces this field, so the class lock guards it.
     */
    private static ExecutorService executor;

    private BackgroundExecutor() {
    }

    public static synchronized Executor getSafeBackgroundExecutor() {
        // If a caller shuts the pool down, the next call builds a new one instead of handing out
        // an executor that rejects tasks.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "paging");
                    // Daemon threads do not keep the JVM alive when only paging work remains.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }
}
