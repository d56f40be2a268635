/*
 * Gives device details: the brand name and the ROM version text.
 */
package com.alipay.mobile.common.logging.api;

public interface DeviceProperty {
    String getBrandName();

    String getRomVersion();
}
