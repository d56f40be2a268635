/*
 * Robolectric tests for LoggerFactoryBinder that cover binding on the app, native log writes by
 * priority, merge calls reaching the monitor logger, and Base64 text decoding. Each test starts
 * from a fresh bind: setUp waits out the earlier bind's delayed work on LoggingAsyncTaskExecutor,
 * then clears the static "bound" flag so bind takes its full path again. Results are read from
 * ShadowLog and from mpaas_logs/mpaas.log in the app's files dir. The file checks poll, because
 * bind writes its records after a delay.
 */
package com.alipay.mobile.common.logging;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.LoggingAsyncTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoggerFactoryBinderTest {
    /**
     * The application passed to the latest rebind; logFile reads from its files dir.
     */
    private Application app;

    /**
     * Lets the delayed work of earlier binds run out, then binds again on this test's app, as the
     * app's start does in a new process.
     */
    @Before
    public void setUp() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // Schedules a countdown 3 s out, matching bind's delay, on the same executor bind uses,
        // and gives it up to 10 s to fire.
        LoggingAsyncTaskExecutor.schedule(drained::countDown, 3, TimeUnit.SECONDS);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        rebind();
    }

    private void rebind() {
        app = RuntimeEnvironment.getApplication();
        // bind is guarded by this static flag, and the first test shows a guarded call only logs
        // "bind repeated.". Resetting the flag by reflection makes the next bind act as the first.
        ReflectionHelpers.setStaticField(LoggerFactoryBinder.class, "bound", false);
        LoggerFactoryBinder.bind(app);
    }

    private String logFile() throws Exception {
        File file = new File(app.getFilesDir(), "mpaas_logs/mpaas.log");
        // Gives an empty string while the file is missing, so contains checks fail rather than
        // throw until the first write.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // The latest entry for the tag; throws IndexOutOfBoundsException if the tag has no
        // entries, since get(-1) is called on an empty list.
        return logs.get(logs.size() - 1).msg;
    }

    /** Waits, past bind's 3 s delay, for the log file to hold the text. */
    private String awaitLog(String text) throws Exception {
        // At most 100 tries at 100 ms, about 10 s. It then returns the file as it stands, so a
        // failed assertion prints the contents.
        for (int i = 0; i < 100 && !logFile().contains(text); i++) {
            Thread.sleep(100);
        }
        return logFile();
    }

    @Test
    public void bindOnceRecordsDailyPv() throws Exception {
        // setUp has already bound once, so this call is the repeat.
        LoggerFactoryBinder.bind(app);
        assertEquals("bind repeated.", lastLog("LoggerFactory"));
        String log = awaitLog("mpaas_client_pv");
        assertTrue(log, log.contains("mpaas_client_pv,MPAAS_CLIENT"));
        assertTrue(log, log.contains("brand="));
    }

    @Test
    public void onexConfigWithBadLicenseRecordsVerifyFalse() throws Exception {
        // Lets the first bind's delayed records land before the metadata changes underneath it.
        awaitLog("mpaas_client_pv");
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // An appid starting with ONEX, which the test expects to show up as calEnv=ONEX_CLOUD.
        metaData.putString("mobilegw.appid", "ONEX0123456789ABC");
        metaData.putString("mpaasConfigVersion", "V_1.0");
        byte[] badSignature = new byte[256];
        Arrays.fill(badSignature, (byte) 1);
        // Well-formed Base64 of 256 filler bytes, so the test expects verification to run and
        // report verify_false rather than fail at decoding.
        metaData.putString("mpaasConfigLicense", java.util.Base64.getEncoder().encodeToString(badSignature));
        // commit writes synchronously, so the rebind below already sees the removed last-check
        // time.
        app.getSharedPreferences("mpaas_crypto_plus", Context.MODE_PRIVATE).edit()
                .remove("last_check_license_time").commit();
        rebind();
        String log = awaitLog("mpaas_license");
        assertTrue(log, log.contains("result=verify_false"));
        assertTrue(log, log.contains("calEnv=ONEX_CLOUD"));
    }

    @Test
    public void writeGoesToTraceLoggerByPrio() {
        Throwable failure = new IllegalStateException("boom");
        // Three priorities: 5 is expected to reach logcat as Log.ERROR together with its
        // throwable, and 0 and 9 are expected to be dropped, leaving one Native entry.
        LoggerFactoryBinder.write(5, "Native", "failed", failure);
        LoggerFactoryBinder.write(0, "Native", "dropped", null);
        LoggerFactoryBinder.write(9, "Native", "odd", null);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Native").get(0);
        assertEquals(Log.ERROR, item.type);
        assertSame(failure, item.throwable);
        assertEquals(1, ShadowLog.getLogsForTag("Native").size());
        // The latest LoggerFactory message after all three writes is the error-priority notice.
        assertEquals("native log with error prio", lastLog("LoggerFactory"));
    }

    @Test
    public void mergeCalledByJniReachesMonitorLoggerOnceBound() throws Exception {
        Object monitor = ReflectionHelpers.getStaticField(LoggerFactory.class, "monitorLogger");
        // Nulls the monitor logger to act as not yet bound, then restores it, so the "unbound"
        // merge must leave no trace.
        ReflectionHelpers.setStaticField(LoggerFactory.class, "monitorLogger", null);
        LoggerFactoryBinder.mergeCalledByJni("unbound", 1);
        ReflectionHelpers.setStaticField(LoggerFactory.class, "monitorLogger", monitor);
        LoggerFactoryBinder.mergeCalledByJni("seed42", 5);
        // Read with no polling, so this test expects the bound merge path to write the line
        // synchronously.
        String log = logFile();
        assertTrue(log, log.contains("monitor") && log.contains("merge,seed42,sampleRate=5"));
        assertTrue(log, !log.contains("unbound"));
    }

    @Test
    public void baseConvertStrDecodesBase64Text() {
        String text = "扫码 ok";
        String encoded = java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        // Round trip through UTF-8 Base64 with non-ASCII characters; null and non-Base64 input are
        // expected to give null rather than throw.
        assertEquals(text, LoggerFactoryBinder.baseConvertStr(encoded));
        assertNull(LoggerFactoryBinder.baseConvertStr(null));
        assertNull(LoggerFactoryBinder.baseConvertStr("@@not base64@@"));
    }
}
