package com.yanzhenjie.zbar.camera;

/**
 * Receives the text of a decoded code, on the main thread.
 */
public interface ScanCallback {

    void onScanResult(String content);
}
