package com.alipay.mobile.common.logging.util;

import android.content.Context;

/**
 * The encryption helper of the logging code, made once the context is known.
 */
public class HybridEncryption {
    private static HybridEncryption instance;

    private final Context context;

    private HybridEncryption(Context context) {
        this.context = context;
    }

    public static synchronized void createInstance(Context context) {
        instance = new HybridEncryption(context);
    }
}
