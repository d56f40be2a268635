/*
 * Business types that a behaviour log can be tagged with; only one is defined.
 */
package com.alipay.mobile.common.logging.api;

public enum BizType {
    MPAAS_CLIENT
}
