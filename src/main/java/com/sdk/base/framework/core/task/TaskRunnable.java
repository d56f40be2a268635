package com.sdk.base.framework.core.task;

/**
 * A unit of work for the {@link TaskExecutor}, with its priority.
 */
class TaskRunnable implements Runnable {
    final int priority;
    private final Runnable runnable;

    TaskRunnable(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
