package com.alipay.mobile.common.logging;

import android.content.Context;
import android.os.Build;

import com.alipay.mobile.common.logging.api.DeviceProperty;

public class DevicePropertyImpl implements DeviceProperty {
    private final Context context;

    public DevicePropertyImpl(Context context) {
        this.context = context;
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
