package com.alipay.mobile.common.logging.impl;

import android.util.Log;

import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.TraceLogger;

/**
 * Writes trace lines to Android's log at their level.
 */
public class TraceLoggerImpl implements TraceLogger {
    public TraceLoggerImpl(LogContext logContext) {
        // Nothing here reads the log context; the binder hands the same one to every logger.
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void error(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
