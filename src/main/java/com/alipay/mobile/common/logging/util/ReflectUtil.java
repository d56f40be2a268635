package com.alipay.mobile.common.logging.util;

public class ReflectUtil {
    /**
     * Calls a method by name; receiver is null for a static method. Throws when the class or the
     * method is absent.
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] paramTypes, Object receiver,
                                      Object[] args) throws Exception {
        return Class.forName(className).getMethod(methodName, paramTypes).invoke(receiver, args);
    }
}
