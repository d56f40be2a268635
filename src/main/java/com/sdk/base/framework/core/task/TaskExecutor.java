/*
 * Hands each runnable to a cached thread pool, which reuses idle threads and creates new ones when
 * none are free.
 */
package com.sdk.base.framework.core.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs task runnables on background threads.
 */
class TaskExecutor implements Executor {
    private final ExecutorService threads = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable runnable) {
        threads.execute(runnable);
    }
}
