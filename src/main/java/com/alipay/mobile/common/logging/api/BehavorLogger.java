/*
 * Marker interface for the behaviour logger; it declares no methods.
 */
package com.alipay.mobile.common.logging.api;

public interface BehavorLogger {
}
