/*
 * Process-wide holder of the app's context, which setContext must supply before the debuggable
 * check or the manifest lookup is used.
 */
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Gives the logging code the app's context and its manifest information.
 */
public class ApplicationInfoProvider {
    private static final ApplicationInfoProvider INSTANCE = new ApplicationInfoProvider();

    private Context context;

    public static ApplicationInfoProvider getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        return LoggingUtil.isDebuggable(context);
    }

    /**
     * The app's information with the meta-data of its manifest.
     */
    public ApplicationInfo getMetaDataAppInfo() {
        try {
            // GET_META_DATA makes the returned info carry the manifest's meta-data bundle.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package manager cannot find this package, the method falls back to the
            // context's own application info.
            return context.getApplicationInfo();
        }
    }
}
