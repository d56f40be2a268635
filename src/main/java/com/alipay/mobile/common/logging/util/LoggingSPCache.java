package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared preferences of the logging code, made once the context is known.
 */
public class LoggingSPCache {
    private static LoggingSPCache instance;

    private final SharedPreferences preferences;

    private LoggingSPCache(Context context) {
        preferences = context.getSharedPreferences("logging_sp_cache", Context.MODE_PRIVATE);
    }

    public static synchronized void createInstance(Context context) {
        instance = new LoggingSPCache(context);
    }
}
