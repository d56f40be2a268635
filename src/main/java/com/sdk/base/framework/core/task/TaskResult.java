package com.sdk.base.framework.core.task;

/**
 * The task and its data, as the handler's messages carry them.
 */
class TaskResult {
    final SdkAsyncTask task;
    final Object[] data;

    TaskResult(SdkAsyncTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
