package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.EventLogger;
import com.alipay.mobile.common.logging.api.LogContext;

public class EventLoggerImpl implements EventLogger {
    public EventLoggerImpl(LogContext logContext) {
        // Nothing here reads the log context; the binder hands the same one to every logger.
    }
}
