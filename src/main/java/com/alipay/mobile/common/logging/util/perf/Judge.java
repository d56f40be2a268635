package com.alipay.mobile.common.logging.util.perf;

import android.content.Context;

/**
 * Judges the process's performance class; one for the process.
 */
public class Judge {
    private static Judge instance;

    private final Context context;
    private boolean noneUIProcess;

    private Judge(Context context) {
        this.context = context;
    }

    public static synchronized Judge getInstance(Context context) {
        if (instance == null) {
            instance = new Judge(context);
        }
        return instance;
    }

    /**
     * Judges this process as one that shows no UI.
     */
    public void judgeForNoneUIProcess() {
        noneUIProcess = true;
    }
}
