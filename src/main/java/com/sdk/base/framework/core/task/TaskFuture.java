package com.sdk.base.framework.core.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Wraps the worker; when done, posts a result only if the worker never ran (null when cancelled).
 */
class TaskFuture extends FutureTask {
    private final SdkAsyncTask task;

    TaskFuture(SdkAsyncTask task, WorkerRunnable worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        Object result = null;
        try {
            result = get();
        } catch (CancellationException | InterruptedException e) {
            // cancelled: the result stays null
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
        SdkAsyncTask.postResultIfNotInvoked(task, result);
    }
}
