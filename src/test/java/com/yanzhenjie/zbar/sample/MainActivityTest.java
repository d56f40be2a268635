/*
 * Robolectric tests for the scanner screen MainActivity, covering its views, the camera permission
 * answer, the no-camera dialog, decoding and the result callback, the flash toggle, and
 * pause/resume. setUp registers one back-facing camera with ShadowCamera and points the static
 * myCallback at a list. open builds the activity, gives it window focus and fires surfaceCreated
 * by hand, and the open camera is then reached through the CameraManager singleton. Frames are
 * drawn with ZXing into NV21 bytes and pushed through the shadow camera's preview callback. feed
 * then runs the main looper until a new entry appears under RESULT_TAG.
 */
package com.yanzhenjie.zbar.sample;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.yanzhenjie.zbar.camera.CameraManager;
import com.yanzhenjie.zbar.camera.CameraPreview;
import com.yanzhenjie.zbar.camera.ScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tag of the activity's log entry for each decoded result; feed counts these entries to tell
     * when a frame has been handled.
     */
    private static final String RESULT_TAG = "扫描结果：";
    /**
     * Collects whatever the activity hands to myCallback.
     */
    private final List<Object> results = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // myCallback is static, so it outlives each test; it is set again here because one test
        // nulls it.
        MainActivity.myCallback = results::add;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The pause test shows pause releases the camera, so this leaves the shared
            // CameraManager without an open camera for the next test.
            controller.pause();
            controller = null;
        }
    }

    private MainActivity open(boolean granted) {
        if (granted) {
            // Granted before the activity is built, so the permission already holds during
            // creation.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The last test shows the first window focus is what starts the scan.
        controller.windowFocusChanged(true);
        CameraPreview preview = controller.get().findViewById(R.id.capture_preview);
        // Robolectric's fake holder never creates a surface itself, so each registered callback is
        // told of one here.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return controller.get();
    }

    private static ValueAnimator scanAnimator(MainActivity activity) {
        // Read by reflection, so the string must match the activity's private field name.
        return ReflectionHelpers.getField(activity, "mScanAnimator");
    }

    private static Camera camera() {
        return CameraManager.getInstance().getCamera();
    }

    /** An NV21 frame of the preview's 640x480 size with the code drawn in its middle. */
    private static byte[] frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
        // NV21 holds 640*480 = 307200 luma bytes followed by half as many interleaved chroma
        // bytes, 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 means no colour, leaving a grey-scale image on the white luma set just above.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // Centres the code; a 400x120 matrix gives left = 120 and top = 180.
        int left = (640 - code.getWidth()) / 2;
        int top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0 at row*640+column; the 400x120 code's first
                    // module lands at 180*640+120 = 115320.
                    frame[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Feeds a frame and runs the main looper until the screen has logged the decoded result. */
    private static void feed(byte[] frame) throws Exception {
        // Counts existing entries so that a second feed waits for a new one.
        int before = ShadowLog.getLogsForTag(RESULT_TAG).size();
        shadowOf(camera()).invokePreviewCallback(frame);
        // Up to 200 rounds of 25 ms, about 5 s, each idling the main looper. On timeout it returns
        // quietly and the caller's assertions fail.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag(RESULT_TAG).size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void screenOpensWithCentredTitleAndItsViews() {
        MainActivity activity = open(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // The mask keeps only the horizontal bits, so the check also holds for gravities such as
        // CENTER.
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertNotNull(activity.findViewById(R.id.capture_crop_view));
        assertNotNull(activity.findViewById(R.id.capture_scan_line));
        assertNotNull(activity.findViewById(R.id.flashLight));
    }

    @Test
    public void permissionAnswerStartsOrLeavesTheScan() {
        // A denial, then a grant, each on a new activity that is paused at the end of its pass.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity activity = open(false);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
            assertNull(camera());
            // Without a camera, the flash button does nothing.
            ((ImageView) activity.findViewById(R.id.flashLight)).performClick();
            // Calls the handler directly with the request's own code and permissions.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            boolean granted = answer == PackageManager.PERMISSION_GRANTED;
            assertEquals(granted, scanAnimator(activity).isStarted());
            // The short-circuit skips shadowOf when no camera was opened, as in the denied case.
            assertEquals(granted, camera() != null && shadowOf(camera()).isPreviewing());
            tearDown();
        }
    }

    @Test
    public void noCameraShowsDialogWhoseOkFinishes() {
        // Removes the camera added in setUp, so the activity finds none.
        ShadowCamera.clearCameraInfo();
        MainActivity activity = open(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so only the OK button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main looper before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void digitsKeepScanningAndTextFinishesWithTheResult() throws Exception {
        MainActivity activity = open(true);
        // A digits-only CODE_128 is expected to leave the screen scanning with no callback, though
        // feed still waits for its log entry.
        feed(frame("12345678", BarcodeFormat.CODE_128, 400, 120));
        assertFalse(activity.isFinishing());
        assertTrue(results.isEmpty());
        // A QR code holding text is expected to finish the screen and hand over a map with success
        // "true" and the decoded text.
        feed(frame("https://example.com/scan?id=7", BarcodeFormat.QR_CODE, 300, 300));
        assertTrue(activity.isFinishing());
        Map<?, ?> map = (Map<?, ?>) results.get(0);
        assertEquals("true", map.get("success"));
        assertEquals("https://example.com/scan?id=7", map.get("result"));
    }

    @Test
    public void emptyResultToastsAndFailureStopsTheScan() {
        MainActivity activity = open(true);
        // The activity's private ScanCallback, called directly so no frames are needed.
        ScanCallback callback = ReflectionHelpers.getField(activity, "resultCallback");
        callback.onScanResult("");
        assertEquals("扫描结果为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(scanAnimator(activity).isStarted());
        // With no callback, a non-empty result is expected to give the error toast, stop the
        // animation and close the camera.
        MainActivity.myCallback = null;
        callback.onScanResult("text");
        assertEquals("扫描出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(scanAnimator(activity).isStarted());
        assertNull(camera());
    }

    @Test
    public void flashClickTogglesTorchAndIcon() {
        MainActivity activity = open(true);
        ImageView flash = activity.findViewById(R.id.flashLight);
        // Each click flips the flash between OFF with ic_close and TORCH with ic_open; the first
        // click here gives OFF.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.getInstance().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_close, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.getInstance().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_open, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // A camera without a flash reports no flash mode, and a click leaves it and the icon as they are.
        Camera.Parameters noFlash = camera().getParameters();
        // No supported flash modes, after which the parameters report a null flash mode.
        shadowOf(noFlash).setSupportedFlashModes();
        camera().setParameters(noFlash);
        flash.performClick();
        assertNull(CameraManager.getInstance().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_open, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeStartsAgain() {
        MainActivity activity = open(true);
        // Kept so the test can check it is released and not reused after resume.
        Camera first = camera();
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertFalse(scanAnimator(activity).isStarted());
        controller.resume();
        assertTrue(camera() != null && camera() != first);
        assertTrue(scanAnimator(activity).isStarted());
    }

    @Test
    public void pauseBeforeTheFirstFocusLeavesTheScanToThatFocus() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause and resume happen before any focus, and the focus that follows is expected to
        // start the scan anyway.
        controller.pause().resume().windowFocusChanged(true);
        // The first focus still starts the scan, which opens the camera.
        assertNotNull(camera());
    }
}
