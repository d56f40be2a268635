/*
 * Static holder through which the logging code reaches one shared instance of each logging part.
 * Each setter replaces what was held before. Each getter returns the last value set, or null
 * before any set, so callers such as the crash handler depend on the binding having run first.
 */
package com.alipay.mobile.common.logging.api;

/**
 * Holds the logging parts that LoggerFactoryBinder binds; each getter is null until then.
 */
public class LoggerFactory {
    private static ProcessInfo processInfo;
    private static DeviceProperty deviceProperty;
    private static LogContext logContext;
    private static TraceLogger traceLogger;
    private static BehavorLogger behavorLogger;
    private static MonitorLogger monitorLogger;
    private static EventLogger eventLogger;
    private static MpaasLogger mpaasLogger;

    public static void attachProcessInfo(ProcessInfo info) {
        processInfo = info;
    }

    /**
     * Sets only the device property.
     */
    public static void bindImpls(DeviceProperty property) {
        deviceProperty = property;
    }

    public static void attachLogContext(LogContext context) {
        logContext = context;
    }

    /**
     * Replaces all five loggers together; a null argument leaves that slot null.
     */
    public static void bind(TraceLogger trace, BehavorLogger behavor, MonitorLogger monitor, EventLogger event,
                            MpaasLogger mpaas) {
        traceLogger = trace;
        behavorLogger = behavor;
        monitorLogger = monitor;
        eventLogger = event;
        mpaasLogger = mpaas;
    }

    public static TraceLogger getTraceLogger() {
        return traceLogger;
    }

    public static MpaasLogger getMpaasLogger() {
        return mpaasLogger;
    }

    public static MonitorLogger getMonitorLogger() {
        return monitorLogger;
    }

    public static LogContext getLogContext() {
        return logContext;
    }

    public static DeviceProperty getDeviceProperty() {
        return deviceProperty;
    }
}
