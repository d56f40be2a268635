package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.EventLogger;
import com.alipay.mobile.common.logging.api.LogContext;

public class EventLoggerImpl implements EventLogger {
    private final LogContext logContext;

    public EventLoggerImpl(LogContext logContext) {
        this.logContext = logContext;
    }
}
