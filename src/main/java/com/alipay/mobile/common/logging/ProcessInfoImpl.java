/*
 * Works out this process's name when constructed, by matching its pid among the app's running
 * processes. It then classifies the process against the package name as main, push or lite.
 * prepareStartupReason must run before addStartupReasonParams, which copies the noted reason into
 * the log context bound in LoggerFactory.
 */
package com.alipay.mobile.common.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.ProcessInfo;

import java.util.List;

/**
 * Tells which of the app's processes this is, from its name: the main one bears the package's.
 */
public class ProcessInfoImpl implements ProcessInfo {
    private final String packageName;
    private final String processName;
    private String startupReason;

    public ProcessInfoImpl(Context context) {
        packageName = context.getPackageName();
        // This stays the name when the activity manager or the process list is unavailable, or
        // when no entry has this pid; the process then counts as main.
        String name = packageName;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        processName = name;
    }

    public boolean isMainProcess() {
        return packageName.equals(processName);
    }

    public boolean isPushProcess() {
        return processName.equals(packageName + ":push");
    }

    public boolean isLiteProcess() {
        // A prefix test, so both pkg:lite and pkg:lite2 count as lite.
        return processName.startsWith(packageName + ":lite");
    }

    /**
     * Notes why the process started: as which of the app's processes, and when.
     */
    public void prepareStartupReason() {
        // E.g. pkg:push@1234, where the number is the time in milliseconds.
        startupReason = processName + "@" + System.currentTimeMillis();
    }

    public void addStartupReasonParams() {
        LoggerFactory.getLogContext().putBizExternParams("startupReason", startupReason);
    }
}
