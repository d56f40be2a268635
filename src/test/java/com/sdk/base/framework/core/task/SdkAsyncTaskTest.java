/*
 * Robolectric tests for SdkAsyncTask, run through a Task subclass whose background work blocks on
 * a latch. They check that execute runs once on a thread other than the main one, that published
 * progress arrives on the main looper's thread, and that cancel interrupts the worker and holds
 * back any later progress. Latches order the test thread against the worker: reported marks that
 * work has started, and release or an interrupt lets it finish.
 */
package com.sdk.base.framework.core.task;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkAsyncTaskTest {

    /** Reports each param as progress, then waits until released or interrupted. */
    static class Task extends SdkAsyncTask<String, String, String> {
        /**
         * Written on the worker before reported counts down, so reads after awaiting reported see
         * the values.
         */
        final List<String> received = new ArrayList<>();
        /**
         * Filled on whichever thread delivers progress, which the tests expect to be the main
         * looper's, run by idle on the test thread.
         */
        final List<String> progress = new ArrayList<>();
        final CountDownLatch reported = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        /**
         * volatile because the worker sets it and the test thread reads it.
         */
        volatile Thread worker;
        Thread progressThread;

        @Override
        protected String doInBackground(String... params) {
            worker = Thread.currentThread();
            received.addAll(Arrays.asList(params));
            publishProgress(params);
            reported.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
            // Published after release or an interrupt; the cancel test expects this "late" value
            // never to reach onProgressUpdate.
            publishProgress("late");
            return "done";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressThread = Thread.currentThread();
            progress.addAll(Arrays.asList(values));
        }
    }

    @Test
    public void executeRunsOnceOffTheMainThread() throws Exception {
        Task task = new Task();
        task.execute("a", "b");
        try {
            // A second execute on the same instance is expected to throw while the first is still
            // running.
            task.execute("c");
            fail("a second execute must throw");
        } catch (IllegalStateException expected) {
        }
        assertTrue(task.reported.await(5, TimeUnit.SECONDS));
        // Unblocks the worker so it does not linger past the test.
        task.release.countDown();
        assertEquals(Arrays.asList("a", "b"), task.received);
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
    }

    @Test
    public void progressReachesMainThreadUntilCancelled() throws Exception {
        Task task = new Task();
        task.execute("p1", "p2");
        assertTrue(task.reported.await(5, TimeUnit.SECONDS));
        // Runs the queued main-looper messages, which is where the published progress is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("p1", "p2"), task.progress);
        assertSame(Looper.getMainLooper().getThread(), task.progressThread);
        task.cancel();
        assertTrue(task.interrupted.await(5, TimeUnit.SECONDS));
        // Gives the worker time to publish "late" after the interrupt, so the following idle would
        // deliver it if cancel did not hold it back.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("p1", "p2"), task.progress);
    }

    @Test
    public void cancelInterruptsRunningWork() throws Exception {
        Task task = new Task();
        assertFalse(task.isCancelled());
        // No params, so doInBackground gets an empty array and publishes empty progress.
        task.execute();
        assertTrue(task.reported.await(5, TimeUnit.SECONDS));
        task.cancel();
        assertTrue(task.isCancelled());
        assertTrue(task.interrupted.await(5, TimeUnit.SECONDS));
    }
}
