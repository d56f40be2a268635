/*
 * Turns each behaviour call into one log-context record of type behavior.
 */
package com.alipay.mobile.common.logging.impl;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.MpaasLogger;

import java.util.Map;

/**
 * Records mPaaS behaviour logs through the log context.
 */
public class MpaasLoggerImpl implements MpaasLogger {
    private final LogContext logContext;

    public MpaasLoggerImpl(LogContext logContext) {
        this.logContext = logContext;
    }

    @Override
    public void behavior(String behaviorId, BizType bizType, Map<String, String> params) {
        // E.g. id login with params {k=v} gives the content login,MPAAS_CLIENT,{k=v}; null params
        // print as null.
        logContext.appendLog("behavior", behaviorId + "," + bizType + "," + params);
    }
}
