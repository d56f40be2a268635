/*
 * Trace logging at verbose, debug, info, warn and error levels, each call taking a tag with a
 * message, a throwable or both.
 */
package com.alipay.mobile.common.logging.api;

public interface TraceLogger {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void error(String tag, Throwable tr);
}
