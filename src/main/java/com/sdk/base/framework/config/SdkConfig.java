package com.sdk.base.framework.config;

public class SdkConfig {
    /**
     * The status that each new task copies into its mStatus.
     */
    public static Boolean STATUS = Boolean.TRUE;
}
