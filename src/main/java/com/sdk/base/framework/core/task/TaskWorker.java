package com.sdk.base.framework.core.task;

/**
 * Runs the task's doInBackground on the executor's thread and posts its result.
 */
class TaskWorker extends WorkerRunnable {
    private final SdkAsyncTask task;

    TaskWorker(SdkAsyncTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        task.mTaskInvoked.set(true);
        return SdkAsyncTask.dispatchResult(task, task.doInBackground(params));
    }
}
