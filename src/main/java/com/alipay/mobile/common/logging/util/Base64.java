package com.alipay.mobile.common.logging.util;

public class Base64 {
    /**
     * Decodes Base64 text; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
