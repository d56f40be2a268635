/*
 * Runs a subclass's doInBackground work through one static executor shared by all instances, and
 * posts results and progress values as messages to one static handler that is also shared. Each
 * instance may call execute only once: it stores the params on its worker and hands the future to
 * the executor, wrapped in a TaskRunnable. Cancelling sets a flag and cancels the future, and
 * publishProgress checks that flag before it posts. Static package-level helpers let the worker
 * and future classes reach the private postResult method.
 */
package com.sdk.base.framework.core.task;

import com.sdk.base.framework.config.SdkConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdkAsyncTask<Params, Progress, Result> {
    private static final InternalHandler sHandler = new InternalHandler();
    private static Executor sDefaultExecutor = new TaskExecutor();
    /**
     * Set by cancel. Once it is true, publishProgress drops updates and finish reads it.
     */
    final AtomicBoolean mCancelled = new AtomicBoolean();
    final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private volatile boolean mExecuted = false;
    protected Boolean mStatus = SdkConfig.STATUS;
    private final WorkerRunnable<Params, Result> mWorker = new TaskWorker(this);
    private final FutureTask<Result> mFuture = new TaskFuture(this, this.mWorker);

    // Entry points used by the worker and future helpers of this package.
    static Object dispatchResult(SdkAsyncTask task, Object result) {
        // Gives package helpers a way to reach the private, generic postResult, which takes the
        // raw Object result.
        return task.postResult(result);
    }

    private Result postResult(Result result) {
        // Message code 1 carries a result. publishProgress uses code 2 for progress values, and
        // both send the task along with the payload.
        sHandler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
        return result;
    }

    static void postResultIfNotInvoked(SdkAsyncTask task, Object result) {
        // Posts only while mTaskInvoked is false, so this path does not post a result that has
        // already been posted.
        if (!task.mTaskInvoked.get()) {
            task.postResult(result);
        }
    }

    static void finish(SdkAsyncTask task, Object result) {
        task.mCancelled.get();
    }

    public void cancel() {
        cancel(true);
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.mCancelled.set(true);
        // The flag is set before the future is cancelled, so isCancelled reports true even when
        // the future cancel returns false.
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    public final boolean isCancelled() {
        return this.mCancelled.get();
    }

    public final SdkAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Any second call throws, even after the first run is done, because mExecuted is private
        // and is only ever set to true.
        if (this.mExecuted) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        }
        this.mExecuted = true;
        this.mWorker.params = params;
        sDefaultExecutor.execute(new TaskRunnable(0, this.mFuture));
        return this;
    }

    protected final void publishProgress(Progress... values) {
        if (!this.mCancelled.get()) {
            sHandler.obtainMessage(2, new TaskResult(this, values)).sendToTarget();
        }
    }
}
