package com.yanzhenjie.zbar.sample;

import android.app.Application;

import com.alipay.mobile.common.logging.LoggerFactoryBinder;

/**
 * The app's start: binds the logging before anything else runs.
 */
public class SampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerFactoryBinder.bind(this);
    }
}
