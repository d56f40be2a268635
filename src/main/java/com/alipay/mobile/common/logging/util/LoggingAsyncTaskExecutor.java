/*
 * Runs logging work off the caller's thread, either now or after a delay, on one shared thread.
 */
package com.alipay.mobile.common.logging.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The one background thread of the logging code.
 */
public class LoggingAsyncTaskExecutor {
    /**
     * A single thread runs the tasks one at a time, so a slow task delays every later one.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public static void schedule(Runnable task, long delay, TimeUnit unit) {
        EXECUTOR.schedule(task, delay, unit);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
