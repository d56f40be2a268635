package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.BehavorLogger;
import com.alipay.mobile.common.logging.api.LogContext;

public class BehavorloggerImpl implements BehavorLogger {
    public BehavorloggerImpl(LogContext logContext) {
        // Nothing here reads the log context; the binder hands the same one to every logger.
    }
}
