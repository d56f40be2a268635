/*
 * A Callable that carries the params array that a worker passes to the task's background work.
 */
package com.sdk.base.framework.core.task;

import java.util.concurrent.Callable;

abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
    Params[] params;
}
