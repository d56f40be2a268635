/*
 * Turns each monitor merge into one log-context record of type monitor.
 */
package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.MonitorLogger;

/**
 * Records monitor logs through the log context.
 */
public class MonitorLoggerImpl implements MonitorLogger {
    private final LogContext logContext;

    public MonitorLoggerImpl(LogContext logContext) {
        this.logContext = logContext;
    }

    @Override
    public void mergeLog(String seedId, int sampleRate) {
        // E.g. seed s1 at rate 100 gives the content merge,s1,sampleRate=100.
        logContext.appendLog("monitor", "merge," + seedId + ",sampleRate=" + sampleRate);
    }
}
