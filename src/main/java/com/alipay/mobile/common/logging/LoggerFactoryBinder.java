/*
 * Initializes the logging system once per process and, before that, may check a signed
 * configuration licence. bind records the context, then, unless the check was turned off by
 * metadata or already ran today, reads metadata, picks a cloud environment, and verifies an RSA
 * signature over the config fields. For debuggable builds it shows repeated toasts when
 * configuration is missing or invalid. It then wires the process info, device, crash, encryption,
 * context and logger implementations into LoggerFactory in a fixed order. In the main process it
 * schedules a delayed daily PV event and a deduplicated licence event, both built from the
 * '^'-separated parameter string collected during the check.
 */
package com.alipay.mobile.common.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.fulllink.msg.FieldInfo;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.event.ClientEventHelper;
import com.alipay.mobile.common.logging.impl.BehavorloggerImpl;
import com.alipay.mobile.common.logging.impl.EventLoggerImpl;
import com.alipay.mobile.common.logging.impl.MonitorLoggerImpl;
import com.alipay.mobile.common.logging.impl.MpaasLoggerImpl;
import com.alipay.mobile.common.logging.impl.TraceLoggerImpl;
import com.alipay.mobile.common.logging.util.ApplicationInfoProvider;
import com.alipay.mobile.common.logging.util.Base64;
import com.alipay.mobile.common.logging.util.HybridEncryption;
import com.alipay.mobile.common.logging.util.LoggingAsyncTaskExecutor;
import com.alipay.mobile.common.logging.util.LoggingSPCache;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.common.logging.util.MD5Util;
import com.alipay.mobile.common.logging.util.ReflectUtil;
import com.alipay.mobile.common.logging.util.perf.Judge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoggerFactoryBinder {
    /**
     * Base64 text that baseConvertStr turns into a comma-separated list; environment detection
     * uses it only when it splits into exactly four entries, comparing entries at index 2 and 3
     * with the configured gateways.
     */
    public static final String PUBLIC_URLS = "aHR0cHM6Ly9tcGFhcy1tYXMtbG9nZ3cuYWxpeXVuY3MuY29tLGh0dHBzOi8vY24taGFuZ3pob3UtY29tcG9uZW50LWd3LmNsb3VkLmFsaXBheS5jb20vbWd3Lmh0bSxodHRwczovL2NuLWhhbmd6aG91LW1hcy1sb2cuY2xvdWQuYWxpcGF5LmNvbSxodHRwczovL2NuLWhhbmd6aG91LWNvbXBvbmVudC1ndy5jbG91ZC5hbGlwYXkuY29tL21ndy5odG0=";

    /**
     * Guards bind against running twice; it is set before any work, so a bind that fails partway
     * still makes later calls return early.
     */
    private static boolean bound = false;

    /**
     * Declared native, so calling this or any of the link methods below before the implementing
     * library is loaded throws UnsatisfiedLinkError.
     */
    public static native int nativeInit();

    public static native int nativeFree();

    public static native int linkStartTransaction(String traceId, String pageId, String linkType, String[] propKeys,
            String[] propValues);

    public static native int linkRecordTransaction(String traceId, long time, byte[] crossData, List<FieldInfo> tbInfo);

    public static native int linkEndTransaction(String traceId);

    public static native int linkRollbackTransaction(String traceId);

    /**
     * Synchronized on the class, so concurrent callers are serialized and only the first one
     * passes the bound check.
     */
    public synchronized static void bind(Context context) {
        if (bound) {
            Log.e("LoggerFactory", "bind repeated.");
            return;
        }

        bound = true;
        // Prefers the application context so the long-lived provider does not hold a short-lived
        // component, and falls back to the given context when there is none; a null argument
        // leaves tmpContext null.
        Context tmpContext = (context != null) ? context.getApplicationContext() : null;
        if (tmpContext == null) {
            tmpContext = context;
        }
        ApplicationInfoProvider.getInstance().setContext(tmpContext);
        // 销毁API开关
        boolean deleteAnytime = "yes".equals(getMetaDataOrDefault("mpl_delete_anytime", ""));

        // 疲劳度控制开关
        String fatigue_f = "";
        // Both strings start empty so the comparison below stays defined if reading preferences
        // fails; when both are still empty, fatigue is true and the check is skipped.
        String f2 = "";
        try {
            SharedPreferences sp = ApplicationInfoProvider.getInstance().getContext().getSharedPreferences("mpaas_crypto_plus",
                    Context.MODE_PRIVATE);
            fatigue_f = sp.getString("last_check_license_time", "");
            // Dates are day-granular strings such as "2020-01-31", so the check runs at most once
            // per calendar day: a stored value equal to today's string sets fatigue.
            SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd");
            f2 = sdfl.format(new Date(System.currentTimeMillis()));
            if (f2 == null) {
                f2 = "";
            }
        } catch (Exception e) {
            Log.e("mPaaSConfigLicense", "license fatigue error.", e);
        }
        boolean fatigue = f2.equals(fatigue_f);

        // paramsBuilder collects "key=value^" items that are later hashed and parsed into a map;
        // resultBuilder only receives the elapsed time; errorBuilder holds the user-facing
        // message; calEnvBuilder carries the chosen environment into the delayed task.
        StringBuilder paramsBuilder = new StringBuilder();
        StringBuilder resultBuilder = new StringBuilder();
        // 验证 Config
        StringBuilder errorBuilder = new StringBuilder();
        StringBuilder calEnvBuilder = new StringBuilder();

        // The whole check, including the timing and the stored date, runs only when the delete
        // switch is off and no check has been recorded for today.
        if (!deleteAnytime && !fatigue) {
            long start = System.currentTimeMillis();
            // Default environment, kept if an exception is thrown before detection assigns one,
            // which also makes the catch block treat the run as non-ONEX.
            String calEnv = "PRIVATE_CLOUD";
            boolean isDebuggable = ApplicationInfoProvider.getInstance().isDebuggable();

            // Each item ends with '^' so the later split("\\^") yields one key=value piece per
            // item.
            paramsBuilder.append("baseline=10.1.68a.3");
            paramsBuilder.append('^');

            paramsBuilder.append("debuggable=" + isDebuggable);
            paramsBuilder.append('^');
            try {
                // get params from meta data
                String license_v = getMetaDataOrDefault("mpaasConfigVersion", "");

                String app_id = getMetaDataOrDefault("mobilegw.appid", "");
                String role_id = getMetaDataOrDefault("workspaceId", "");
                String package_name = tmpContext.getPackageName();

                String logGateway = getMetaDataOrDefault("logging.gateway", "");
                String logMpaasApi = getMetaDataOrDefault("mpaasapi", "");

                String mpaasConfigEnv = getMetaDataOrDefault("mpaasConfigEnv", "");

                String pluginExpired = getMetaDataOrDefault("mpaasConfigPluginExpired", "");

                String license = getMetaDataOrDefault("mpaasConfigLicense", "");
                paramsBuilder.append("version=" + license_v);
                paramsBuilder.append('^');
                paramsBuilder.append("appId=" + app_id);
                paramsBuilder.append('^');
                paramsBuilder.append("workspaceId=" + role_id);
                paramsBuilder.append('^');
                paramsBuilder.append("packageName=" + package_name);
                paramsBuilder.append('^');
                paramsBuilder.append("logGW=" + logGateway);
                paramsBuilder.append('^');
                paramsBuilder.append("mpaasapi=" + logMpaasApi);
                paramsBuilder.append('^');
                paramsBuilder.append("env=" + mpaasConfigEnv);
                paramsBuilder.append('^');
                paramsBuilder.append("pluginExpired=" + pluginExpired);
                paramsBuilder.append('^');

                // 调试包未配置 appId 时提醒开发者添加 Config
                if (TextUtils.isEmpty(app_id) && isDebuggable) {
                    // The loop runs on its own thread so its three-second sleeps do not block
                    // bind; each toast is posted to the main looper, giving three toasts about
                    // three seconds apart.
                    new Thread(new Runnable() {
                        @SuppressWarnings("ResultOfMethodCallIgnored")
                        @Override
                        public void run() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            for (int index = 0; index < 3; index++) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                ApplicationInfoProvider.getInstance().getContext(),
                                                "未检测到 Config 信息，请参考文档进行配置。\n接入 Android > 将 mPaaS 添加到您的项目中 > Step 2 将配置文件添加到项目中",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                                try {
                                    Thread.sleep(3000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

                // 未配置环境时，依据 appId 与日志网关地址推断环境
                String publicUrls = baseConvertStr(PUBLIC_URLS);
                // Detection order matters: an explicit env in metadata wins; otherwise an appId
                // starting with "ONEX" of exactly 17 characters means ONEX_CLOUD; otherwise the
                // two gateway values are matched against the decoded list.
                if (!TextUtils.isEmpty(mpaasConfigEnv)) {
                    paramsBuilder.append("calEnvProcess=useConfig^");
                    calEnv = mpaasConfigEnv;
                } else if (!TextUtils.isEmpty(app_id) && app_id.startsWith("ONEX") && app_id.length() == 17) {
                    calEnv = "ONEX_CLOUD";
                    paramsBuilder.append("calEnvProcess=startWithOnex_Public^");
                } else if (!TextUtils.isEmpty(publicUrls) && publicUrls.contains(",")
                        && publicUrls.split(",").length == 4) {
                    String[] urls = publicUrls.split(",");
                    // Both gateway values must equal their list entries for ANT_CLOUD; a single
                    // mismatch, or an empty metadata value, selects PRIVATE_CLOUD.
                    if (logGateway.equals(urls[2]) && logMpaasApi.equals(urls[3])) {
                        calEnv = "ANT_CLOUD";
                        paramsBuilder.append("calEnvProcess=startWithoutOnex_Public^");
                    } else {
                        calEnv = "PRIVATE_CLOUD";
                        paramsBuilder.append("calEnvProcess=startWithoutOnex_Private^");
                    }
                } else {
                    paramsBuilder.append("calEnvProcess=base64Error^");
                    calEnv = "PRIVATE_CLOUD";
                }

                calEnvBuilder.append(calEnv);
                paramsBuilder.append("calEnv=" + calEnv);
                paramsBuilder.append('^');

                boolean verify = false;
                // Signature verification only happens when the environment is exactly ONEX_CLOUD;
                // every other environment records result=skip.
                if (!isNotOnexCloud(calEnv)) {
                    // version 校验
                    if (TextUtils.isEmpty(license_v) || !"V_1.0".endsWith(license_v)) {
                        verify = false;
                        paramsBuilder.append("result=version_not_match_" + license_v);
                        paramsBuilder.append('^');
                        String tip = "您的 mPaaS Config 版本不正确，请从后台配置中心从新下载 Config，并将 'com.android.boost.easyconfig:easyconfig' 升级至 2.4.3 及以上版本。";
                        errorBuilder.append(tip);
                    } else {
                        // The signed text is the config fields joined by commas in a fixed order
                        // with an empty fourth field, e.g.
                        // "V_1.0,appId,com.example,,ws,gw,api,env,exp"; changing the order or the
                        // separator makes every existing licence fail to verify.
                        StringBuffer sb = new StringBuffer();
                        String _str = null;
                        String digestProcess;
                        if ("PRIVATE_CLOUD".equals(calEnv)) {
                            //专有云
                            _str = sb.append(license_v).append(',').append(app_id).append(',').append(
                                    package_name).append(',').append(
                                    "").append(',').append(mpaasConfigEnv).append(',').append(
                                    pluginExpired).toString();
                            digestProcess = "digestProcess=PRIVATE_CLOUD^";
                        } else {
                            //公有云和一体机
                            _str = sb.append(license_v).append(',').append(app_id).append(',').append(
                                    package_name).append(',').append(
                                    "").append(',').append(role_id).append(',').append(
                                    logGateway).append(',').append(logMpaasApi).append(',').append(
                                    mpaasConfigEnv).append(',').append(pluginExpired).toString();
                            digestProcess = "digestProcess=PUBLIC_CLOUD^";
                        }
                        PublicKey pk = parsePublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0VwrpV6ux/gYVyJqRH14BVRn8fnAs4gSi3UI83/AQFVVtchNmxh5oqlsUbLYyUbL5kBrKOizoDG0l4NCnkGkzDz02QL+rgbDU4vqtqjqT40iJwUfC1sRGLj26nDQJ/Qafb0qgMkynZWoTI807tz51RnNNxYf/TDlxSxnNwbWOt1Jevv9qv/J7l+0FCwGqnfyq+p9vKMkVYRvVf4bsZoWGneZMNhEKjAGzh/0/adfU3/FgQxEWGmQSGV8PHP26zRfqCJ7dfTRs02fTcTM3EPHcmIZ2GVo0f8+qRrCXf+cEG+dT0CPKMwTQW5XU+16IIRzsgbGMfSM9AB+ut02iKHVOQIDAQAB");
                        // SHA256withRSA over the joined string's bytes, checked against the
                        // Base64-decoded licence metadata; a malformed key or licence throws and
                        // is handled by the catch block.
                        Signature signature = Signature.getInstance("SHA256withRSA");
                        signature.initVerify(pk);
                        signature.update(_str.getBytes());

                        verify = signature.verify(Base64.decode(license));
                        paramsBuilder.append(digestProcess);

                        if (!verify) {
                            errorBuilder.append(
                                    "您的 mPaaS Config License 验证失败\n请确认您的 packageName 和您运行时的包名一致，且 Config 内容没有人为修改，请从后台配置中心从新下载 Config，并将 'com.android.boost.easyconfig:easyconfig' 升级至 2.4.3 及以上版本。");
                            paramsBuilder.append("result=verify_false^");
                        } else {
                            paramsBuilder.append("result=success^");
                        }
                    }
                } else {
                    paramsBuilder.append("result=skip^");
                }
                // 一体机环境下 config 验证失败且为调试包时，要吐司提醒一下
                // 开发者调试窗口显示
                boolean showReminder = !isNotOnexCloud(calEnv) && !verify && isDebuggable;

                if (showReminder) {
                    // append returns errorBuilder itself, so builder is the same accumulated
                    // message with the help line added, and it is final so the thread can capture
                    // it.
                    final StringBuilder builder = errorBuilder.append("\n\n您可以通过工单或加入钉钉群：12345678 来获取帮助");
                    new Thread(new Runnable() {
                        @SuppressWarnings("ResultOfMethodCallIgnored")
                        @Override
                        public void run() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Each of the three rounds writes a highlighted block to the error log
                            // and posts one long toast on the main thread, then sleeps three
                            // seconds.
                            for (int index = 0; index < 3; index++) {
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", builder.toString());
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                ApplicationInfoProvider.getInstance().getContext(),
                                                builder.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                                try {
                                    Thread.sleep(3000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                // Any failure during reading, detection or verification is recorded as
                // result=catch_error_ with the exception text; that text may contain '=' or '^',
                // which changes how the item is later split.
                paramsBuilder.append("result=catch_error_" + e.toString());
                paramsBuilder.append('^');
                String tip = "您的 mPaaS Config License 验证过程中发生意外" + e.toString() + "，请从后台配置中心从新下载 Config，并将 'com.android.boost.easyconfig:easyconfig' 升级至 2.4.3 及以上版本。";
                errorBuilder.append(tip);
                // 一体机环境下 config 验证出错且为调试包时，要吐司提醒一下
                // 开发者调试窗口显示
                boolean showReminder = !isNotOnexCloud(calEnv) && isDebuggable;

                if (showReminder) {
                    final StringBuilder builder = errorBuilder.append("\n\n您可以通过工单或加入钉钉群：12345678 来获取帮助");
                    new Thread(new Runnable() {
                        @SuppressWarnings("ResultOfMethodCallIgnored")
                        @Override
                        public void run() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            for (int index = 0; index < 3; index++) {
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", builder.toString());
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                Log.e("mPaaSConfigLicense", "----------请注意-----------");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ApplicationInfoProvider.getInstance().getContext(),
                                                builder.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                                try {
                                    Thread.sleep(3000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }

            // Elapsed time covers the whole check, including the decoding and the signature work;
            // it goes into resultBuilder, separate from the hashed parameters.
            long cost = System.currentTimeMillis() - start;
            resultBuilder.append("cost=");
            resultBuilder.append(cost);
            Log.d("mPaaSConfigLicense", "param4:" + paramsBuilder.toString());
            Log.d("mPaaSConfigLicense", resultBuilder.toString());
            try {
                Context spContext = ApplicationInfoProvider.getInstance().getContext();
                SharedPreferences sp2 = spContext.getSharedPreferences("mpaas_crypto_plus",
                        Context.MODE_PRIVATE);
                // Storing today's date is what makes later binds on the same day skip the check;
                // if writing fails, the next bind checks again.
                sp2.edit().putString("last_check_license_time", f2).apply();
            } catch (Exception e) {
                Log.e("mPaaSConfigLicense", "license fatigue2 error.", e);
            }
        } else {
            Log.d("mPaaSConfigLicense", "do not check license, deleteAnytime: " + deleteAnytime + ", fatigue: " + fatigue);
        }

        // The existing comment requires process info to be attached before anything else; the
        // logger implementations below all share logContextImpl, which is attached and initialized
        // before LoggerFactory.bind receives them.
        final ProcessInfoImpl processInfoImpl = new ProcessInfoImpl(tmpContext);
        // bind process info first
        LoggerFactory.attachProcessInfo(processInfoImpl);
        processInfoImpl.prepareStartupReason();

        LoggerFactory.bindImpls(new DevicePropertyImpl(tmpContext));
        CrashBridge.bind();

        LoggingSPCache.createInstance(tmpContext);

        CrashBridge.createExceptionHandler(tmpContext);

        HybridEncryption.createInstance(tmpContext);

        final LogContextImpl logContextImpl = new LogContextImpl(tmpContext);
        LoggerFactory.attachLogContext(logContextImpl);
        logContextImpl.init();
        LoggerFactory.bind(new TraceLoggerImpl(logContextImpl), new BehavorloggerImpl(logContextImpl),
                new MonitorLoggerImpl(logContextImpl), new EventLoggerImpl(logContextImpl),
                new MpaasLoggerImpl(logContextImpl));
        // The crash handler is created early but initialized only after the loggers are bound,
        // keeping the create-then-init order between the two CrashBridge calls.
        CrashBridge.initExceptionHandler(tmpContext);

        // Startup reason parameters are added here, after prepareStartupReason earlier and once
        // the log context and loggers exist.
        processInfoImpl.addStartupReasonParams();
        CrashBridge.addCrashHeadInfo("processSetupTimestamp", String.valueOf(ClientEventHelper.getInstance().processSetupTime));
        putDeviceExternParams();
        // Judge is obtained for every process with its result discarded; only the push process
        // also runs the non-UI judgement.
        Judge.getInstance(tmpContext);
        if (processInfoImpl.isPushProcess()) {
            Judge.getInstance(tmpContext).judgeForNoneUIProcess();
        }

        try {
            // Reflective hook into an optional adapter class, called with a null target as a
            // static method; any Throwable is reported through the trace logger, which is bound by
            // this point.
            ReflectUtil.invokeMethod("com.alipay.mobile.tianyanadapter.logging.LoggingReflectedEntry", "onSetupLogging",
                    new Class[]{Context.class}, null, new Object[]{tmpContext});
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("LoggerFactory", e);
        }

        // The interceptor is started only in the main or lite process, and only when the metadata
        // boolean perf_test is true; a missing key reads as false and any failure is ignored.
        final boolean enableSM = (processInfoImpl.isMainProcess() ||
                processInfoImpl.isLiteProcess());
        if (enableSM) {
            try {
                tmpContext.getPackageManager().getPackageInfo(
                        tmpContext.getPackageName(), PackageManager.GET_META_DATA);
                if (ApplicationInfoProvider.getInstance().getMetaDataAppInfo().metaData.getBoolean("perf_test")) {
                    ReflectUtil.invokeMethod("com.alipay.loginterceptor.LogInterceptManager",
                            "init", new Class[]{Context.class}, null, new Object[]{tmpContext});
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        // Only the main process logs the baseline, refreshes the session and schedules the PV and
        // licence reports, so other processes never send them.
        if (processInfoImpl.isMainProcess()) {
            String mpaasBaseline = LoggerFactory.getLogContext().getMpaasBaseline();
            LoggerFactory.getTraceLogger().info("LoggerFactory", "mPaaS baseline: " + mpaasBaseline);

            logContextImpl.refreshSessionId();
            // 延迟上报 pv 和 license
            final boolean deleteAnytimeCopy = deleteAnytime;
            final boolean fatigueCopy = fatigue;
            final StringBuilder paramsBuilderCopy = paramsBuilder;
            final StringBuilder resultBuilderCopy = resultBuilder;
            final StringBuilder calEnvBuilderCopy = calEnvBuilder;
            // Runs three seconds after bind, off the calling thread, so the reports go out after
            // the loggers are ready and do not slow startup.
            LoggingAsyncTaskExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // pv 上报
                    try {
                        SharedPreferences sp = ApplicationInfoProvider.getInstance().getContext().getSharedPreferences("mpaas_crypto_plus",
                                Context.MODE_PRIVATE);
                        String today_pv = sp.getString("last_pv_time", "");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf.format(new Date(System.currentTimeMillis()));
                        // PV is sent at most once per calendar day, tracked by last_pv_time
                        // separately from the licence date; a missing channel is reported as "-".
                        if (!TextUtils.isEmpty(today) && !today.equals(today_pv)) {
                            Map<String, String> m = new HashMap<String, String>(1);
                            m.put("mp_abi", LoggerFactory.getLogContext().getProductABI());
                            m.put("channel", getMetaDataOrDefault("mpaas_channel", "-"));
                            LoggerFactory.getMpaasLogger().behavior("mpaas_client_pv", BizType.MPAAS_CLIENT, m);
                            sp.edit().putString("last_pv_time", today).apply();
                        }
                    } catch (Exception e) {
                        LoggerFactory.getTraceLogger().error("LoggerFactory", "mpaas client pv error ", e);
                    }

                    // license 上报
                    if (!deleteAnytimeCopy && !fatigueCopy) {
                        try {
                            if (!isNotOnexCloud(calEnvBuilderCopy.toString())) {
                                SharedPreferences sp = ApplicationInfoProvider.getInstance().getContext().getSharedPreferences("mpaas_crypto_plus",
                                        Context.MODE_PRIVATE);
                                String oldMD5 = sp.getString("licenseMD5", "");
                                // The hash is taken from the parameters before the cost item is
                                // appended, so runs that differ only in timing produce the same
                                // hash and are not reported again.
                                String newMD5 = MD5Util.encrypt(paramsBuilderCopy.toString());
                                if (newMD5 == null) {
                                    newMD5 = "";
                                }

                                if (TextUtils.isEmpty(oldMD5) || !newMD5.equals(oldMD5)) {
                                    Map<String, String> map = new HashMap<String, String>();

                                    try {
                                        // This append changes paramsBuilderCopy itself, which is
                                        // safe only because the hash was already taken. Items such
                                        // as "appId=X^calEnv=ONEX_CLOUD^cost=12" become appId→X,
                                        // calEnv→ONEX_CLOUD and cost→12.
                                        String[] totalParam = paramsBuilderCopy.append(resultBuilderCopy.toString()).toString().split("\\^");
                                        if (totalParam != null) {
                                            for (String item : totalParam) {
                                                String[] itemParam = item.split("=");
                                                // split drops trailing empty strings, so an empty
                                                // value like "version=" gives one element and is
                                                // left out; for "a=b=c" only a→b is kept.
                                                if (itemParam.length >= 2) {
                                                    map.put(itemParam[0], itemParam[1]);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("mPaaSConfigLicense", "license parse error.", e);
                                    }

                                    LoggerFactory.getMpaasLogger().behavior("mpaas_license", BizType.MPAAS_CLIENT, map);
                                    // The new hash is saved after the event is handed to the
                                    // logger, so identical parameters on later days are skipped.
                                    sp.edit().putString("licenseMD5", newMD5).apply();
                                    Log.d("mPaaSConfigLicense", "mpaas license log recorded.");
                                } else {
                                    Log.d("mPaaSConfigLicense", "mpaas license log is same.");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("mPaaSConfigLicense", "mpaas license record error ", e);
                        }
                    } else {
                        Log.d("mPaaSConfigLicense", "do not record license, deleteAnytime: " + deleteAnytimeCopy + ", fatigue: " + fatigueCopy);
                    }

                }
            }, 3L, TimeUnit.SECONDS);

            // 客户开发者调试版本启动mas插桩
            if (LoggingUtil.isDebuggable(tmpContext)) {
                final Context stamperContext = tmpContext;
                LoggingAsyncTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> clazz = Class.forName("com.alipay.stamper.Stamper");
                            Field instanceF = clazz.getField("INSTANCE");
                            Object obj = instanceF.get(null);
                            Method launchM = clazz.getMethod("launch", Context.class);
                            launchM.invoke(obj, stamperContext);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds brand and ROM version to the business extern parameters, skipping each one when it is
     * null or empty.
     */
    private static void putDeviceExternParams() {
        String brand = LoggerFactory.getDeviceProperty().getBrandName();
        if (!TextUtils.isEmpty(brand)) {
            LoggerFactory.getLogContext().putBizExternParams("brand", brand);
        }

        String romVersion = LoggerFactory.getDeviceProperty().getRomVersion();
        if (!TextUtils.isEmpty(romVersion)) {
            LoggerFactory.getLogContext().putBizExternParams("romVersion", romVersion);
        }
    }

    /**
     * Maps integer priorities to trace levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error; 0 is
     * dropped silently and any other value is logged as an error. A null tag or message drops the
     * entry.
     */
    public static void write(int prio, String tag, String message, Throwable tr) {
        if (tag == null || message == null) {
            return;
        }

        switch (prio) {
            case 1:
                LoggerFactory.getTraceLogger().verbose(tag, message);
                break;
            case 2:
                LoggerFactory.getTraceLogger().debug(tag, message);
                break;
            case 3:
                LoggerFactory.getTraceLogger().info(tag, message);
                break;
            case 4:
                // The throwable is passed on only for warn and error; for lower priorities it is
                // ignored.
                if (null == tr) {
                    LoggerFactory.getTraceLogger().warn(tag, message);
                } else {
                    LoggerFactory.getTraceLogger().warn(tag, message, tr);
                }
                break;
            case 5:
                if (null == tr) {
                    LoggerFactory.getTraceLogger().error(tag, message);
                } else {
                    LoggerFactory.getTraceLogger().error(tag, message, tr);
                }
                break;
            case 0:
                break;
            default:
                Log.e("LoggerFactory", "native log with error prio");
                break;
        }
    }

    /**
     * Logs the arguments at error level, then forwards them to the monitor logger's mergeLog,
     * doing nothing more if no monitor logger is bound yet.
     */
    public static void mergeCalledByJni(String seedId, int internal) {
        Log.e("LoggerFactory", "mergeCalledByJni,msg: " + seedId + " ,sampleRate: " + internal);
        if (LoggerFactory.getMonitorLogger() == null) {
            return;
        }
        LoggerFactory.getMonitorLogger().mergeLog(seedId, internal);
    }

    /**
     * An absent key and an empty string both give defaultValue, so callers cannot tell the two
     * apart.
     */
    private static String getMetaDataOrDefault(String tag, String defaultValue) {
        String value = ApplicationInfoProvider.getInstance().getMetaDataAppInfo().metaData.getString(tag);
        if (TextUtils.isEmpty(value))
            return defaultValue;
        return value;
    }

    /**
     * Returns null for null input or when decoding fails, so callers must handle null as the
     * BASE64 error case; the decoded bytes are read as UTF-8.
     */
    public static String baseConvertStr(String str) {
        String ret = null;
        if (str != null) {
            try {
                ret = new String(Base64.decode(str), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Removes CR and LF so a PEM-style wrapped body can be passed, then decodes it as an X.509
     * SubjectPublicKeyInfo RSA key; malformed input throws to the caller.
     */
    private static PublicKey parsePublicKey(String publicKeyString) throws Exception {
        String publicKey = publicKeyString.replace("\r", "").replace("\n", "");
        byte[] encodeByte = Base64.decode(publicKey);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodeByte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey1 = keyFactory.generatePublic(keySpec);
        return publicKey1;
    }

    /**
     * True for every value except exactly "ONEX_CLOUD", including null and lower-case variants.
     */
    private static boolean isNotOnexCloud(String cloudType) {
        return !"ONEX_CLOUD".equals(cloudType);
    }


}
