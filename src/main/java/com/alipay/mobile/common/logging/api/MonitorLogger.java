/*
 * Records a monitor merge for a seed id at a sampling rate.
 */
package com.alipay.mobile.common.logging.api;

public interface MonitorLogger {
    void mergeLog(String seedId, int sampleRate);
}
