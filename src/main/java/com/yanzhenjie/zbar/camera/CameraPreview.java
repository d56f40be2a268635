/*
 * Drives a camera preview on this surface and hands preview frames to a single background thread,
 * which decodes them with ZXing. start opens the shared camera, and the preview begins once both
 * start has been called and the surface exists, whichever comes second. stop clears the frame
 * callback, stops the preview and releases the camera. mBusy lets only one frame be decoded at a
 * time and, after a hit, holds back further frames until the next start.
 */
package com.yanzhenjie.zbar.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the camera's preview and decodes its frames off the main thread. Each {@link #start()}
 * gives at most one result to the {@link ScanCallback}, on the main thread.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    /**
     * One reader shared by every instance; it is only used on the single decoder thread and is
     * reset after each decode.
     */
    private static final MultiFormatReader READER = new MultiFormatReader();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ScanCallback mScanCallback;
    private Camera.Size mPreviewSize;
    private boolean mSurfaceReady;
    private volatile boolean mStarted;
    // True while a frame is decoded, and after a result until the next start().
    private volatile boolean mBusy;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setScanCallback(ScanCallback callback) {
        mScanCallback = callback;
    }

    /**
     * Returns false when the camera cannot be opened; clearing mBusy lets a new result arrive
     * after an earlier one.
     */
    public boolean start() {
        if (!CameraManager.getInstance().openDriver()) {
            return false;
        }
        mBusy = false;
        // The mStarted check keeps a repeated start from starting the preview twice; without a
        // surface, surfaceCreated starts it later.
        if (!mStarted && mSurfaceReady) {
            startPreview();
        }
        mStarted = true;
        return true;
    }

    public void stop() {
        mStarted = false;
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            // The callback is cleared before the preview stops so that no further frames arrive,
            // and the camera is released afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        CameraManager.getInstance().closeDriver();
    }

    public void openFlashLight() {
        CameraManager.getInstance().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashLight() {
        CameraManager.getInstance().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void startPreview() {
        Camera camera = CameraManager.getInstance().getCamera();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraPreview", "Cannot show the preview.", e);
            return;
        }
        // Frames come in this size, so it is kept for decoding them.
        mPreviewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mStarted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // Stops only the preview: the camera stays open and mStarted stays set, so the next
        // surfaceCreated restarts the preview.
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while stopped, or while another frame is being decoded, are dropped.
        if (!mStarted || mBusy) {
            return;
        }
        mBusy = true;
        final Camera.Size size = mPreviewSize;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                if (text == null) {
                    // No code was found, so the next frame may be tried.
                    mBusy = false;
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because stop may have run after the
                        // decode finished; mBusy stays true either way until start.
                        if (mStarted) {
                            mScanCallback.onScanResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes an NV21 frame; null when it holds no code, so that the next frame is tried.
     */
    private static String decode(byte[] data, int width, int height) {
        // Uses the whole frame, unmirrored; its luminance plane is the first width times height
        // bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return READER.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            READER.reset();
        }
    }
}
