package com.alipay.mobile.common.logging.event;

/**
 * Client events of the process; created while the process sets up its logging.
 */
public class ClientEventHelper {
    private static final ClientEventHelper INSTANCE = new ClientEventHelper();

    /**
     * When the process set up, in milliseconds since the epoch.
     */
    public final long processSetupTime = System.currentTimeMillis();

    public static ClientEventHelper getInstance() {
        return INSTANCE;
    }
}
