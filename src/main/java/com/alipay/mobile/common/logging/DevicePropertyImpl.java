/*
 * Reports the device's brand and ROM display text straight from android.os.Build fields, so every
 * call returns the same values.
 */
package com.alipay.mobile.common.logging;

import android.content.Context;
import android.os.Build;

import com.alipay.mobile.common.logging.api.DeviceProperty;

public class DevicePropertyImpl implements DeviceProperty {
    public DevicePropertyImpl(Context context) {
        // Build gives both values; the context is not read.
    }

    @Override
    public String getBrandName() {
        return Build.BRAND;
    }

    @Override
    public String getRomVersion() {
        return Build.DISPLAY;
    }
}
