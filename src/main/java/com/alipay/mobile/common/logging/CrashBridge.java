/*
 * Keeps key-value head info and, once its handler is created and installed, appends each uncaught
 * exception to the log context as one crash record. It then passes the exception to whichever
 * default handler was in place when the handler was created. createExceptionHandler must run
 * before initExceptionHandler, because the latter installs whatever the handler field holds at
 * that moment.
 */
package com.alipay.mobile.common.logging;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records uncaught exceptions, with the head info of the process, then hands them on to the handler
 * that was there before.
 */
public class CrashBridge {
    /**
     * Insertion-ordered, so a crash record shows head info as {k1=v1, k2=v2} in the order the keys
     * were first added.
     */
    private static final Map<String, String> headInfo = new LinkedHashMap<>();
    private static Thread.UncaughtExceptionHandler handler;

    /**
     * Starts a new binding with no head info.
     */
    public static synchronized void bind() {
        headInfo.clear();
    }

    public static synchronized void addCrashHeadInfo(String key, String value) {
        headInfo.put(key, value);
    }

    public static void createExceptionHandler(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    synchronized (CrashBridge.class) {
                        // The class lock is the one the synchronized static methods take, so bind
                        // and addCrashHeadInfo cannot change the map while it is turned into text.
                        LoggerFactory.getLogContext().appendLog("crash", headInfo + ","
                                + thread.getName() + "," + Log.getStackTraceString(throwable));
                    }
                } catch (RuntimeException e) {
                    Log.e("CrashBridge", "crash record failed", e);
                }
                if (previous != null) {
                    // Runs after the record attempt even when that attempt failed, so the earlier
                    // handler still sees the crash.
                    previous.uncaughtException(thread, throwable);
                }
            }
        };
    }

    public static void initExceptionHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
