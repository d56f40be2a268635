/*
 * Holds the process's session id and extra key-value params, and appends each log record as one
 * comma-separated line to a file under the app's files folder. init must run before appendLog,
 * because it sets both the file and the first session id.
 */
package com.alipay.mobile.common.logging;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alipay.mobile.common.logging.api.LogContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logging state of the process: its session id and extern params, and the log file in the
 * app's files folder that each record is appended to. Nothing is uploaded.
 */
public class LogContextImpl implements LogContext {
    private final Context context;
    private final Map<String, String> bizExternParams = new ConcurrentHashMap<>();
    private File logFile;
    private volatile String sessionId;

    public LogContextImpl(Context context) {
        this.context = context;
    }

    public void init() {
        logFile = new File(context.getFilesDir(), "mpaas_logs/mpaas.log");
        logFile.getParentFile().mkdirs();
        refreshSessionId();
    }

    public void refreshSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public String getMpaasBaseline() {
        return "10.1.68a.3";
    }

    @Override
    public String getProductABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    @Override
    public void putBizExternParams(String key, String value) {
        bizExternParams.put(key, value);
    }

    @Override
    public synchronized void appendLog(String type, String content) {
        // A record reads time in milliseconds, type, session id, content, then the params map,
        // e.g. 1234,monitor,<id>,merge,s1,sampleRate=5,{k=v}.
        String record = System.currentTimeMillis() + "," + type + "," + sessionId + "," + content + ","
                + bizExternParams + "\n";
        // The file is opened in append mode on each call and closed by try-with-resources; the
        // method lock keeps lines from interleaving.
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(record);
        } catch (IOException e) {
            // On a write failure this record is lost and only logged, and the caller gets no
            // exception.
            Log.e("LogContext", "Cannot write the log record.", e);
        }
    }
}
