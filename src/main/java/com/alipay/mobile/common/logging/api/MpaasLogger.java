/*
 * Records a behaviour by id and business type, with key-value params.
 */
package com.alipay.mobile.common.logging.api;

import java.util.Map;

public interface MpaasLogger {
    void behavior(String behaviorId, BizType bizType, Map<String, String> params);
}
