package com.alipay.mobile.common.logging.api;

public interface LogContext {
    String getMpaasBaseline();

    String getProductABI();

    void putBizExternParams(String key, String value);

    /**
     * Writes one record of the given type to the app's log file.
     */
    void appendLog(String type, String content);
}
