package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.BehavorLogger;
import com.alipay.mobile.common.logging.api.LogContext;

public class BehavorloggerImpl implements BehavorLogger {
    private final LogContext logContext;

    public BehavorloggerImpl(LogContext logContext) {
        this.logContext = logContext;
    }
}
