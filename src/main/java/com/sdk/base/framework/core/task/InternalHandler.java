/*
 * Takes messages whose obj is a TaskResult and handles them on the main thread. It either finishes
 * the task with the first data item or passes all the data to its progress update.
 */
package com.sdk.base.framework.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers results (message 1) and progress (message 2) on the main thread.
 */
class InternalHandler extends Handler {
    InternalHandler() {
        // Bound to the main looper, so messages run there whichever thread built the handler.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                SdkAsyncTask.finish(result.task, result.data[0]);
                break;
            case 2:
                result.task.onProgressUpdate(result.data);
                break;
            default:
                break;
        }
    }
}
