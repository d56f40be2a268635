package com.yanzhenjie.zbar.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens and releases the device's camera, one for the process, and sets its flash.
 */
public final class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera mCamera;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the back camera unless it is open; false when the device has none or opening fails.
     */
    synchronized boolean openDriver() {
        if (mCamera == null && Camera.getNumberOfCameras() > 0) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.e("CameraManager", "Cannot open the camera.", e);
            }
        }
        return mCamera != null;
    }

    synchronized void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Camera.Parameters getParameters() {
        return mCamera.getParameters();
    }

    void setFlashMode(String flashMode) {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(flashMode);
        mCamera.setParameters(parameters);
    }
}
