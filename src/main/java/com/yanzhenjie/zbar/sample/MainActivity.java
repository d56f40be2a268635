/*
 * Shows a screen that scans QR codes and bar codes with the camera preview and returns the decoded
 * text through the static JS callback. The first window focus builds the scan-line animator,
 * because the crop view has been measured by then, and it also requests the camera permission and
 * starts the preview. onResume starts scanning again only once the animator exists, and onPause
 * stops it. An all-digit result starts the scan again. Any other result closes the screen and
 * invokes myCallback with a map of success and result strings. A button switches the flash based
 * on the camera's current flash mode.
 */
package com.yanzhenjie.zbar.sample;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.weex.bridge.JSCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.zbar.camera.CameraManager;
import com.yanzhenjie.zbar.camera.CameraPreview;
import com.yanzhenjie.zbar.camera.ScanCallback;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This demo shows how to scan QR code and bar code with zbar.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must be assigned from outside before a non-numeric result arrives, because the scan handler
     * invokes it to return the map.
     */
    public static  JSCallback myCallback = null;
    private CameraPreview mPreviewView;
    private RelativeLayout mScanCropView;

    private ImageView mScanLine;
    private ValueAnimator mScanAnimator;
    public static final int FLASH_CLOSE = 9;
    public static final int FLASH_OPEN = 8;
    public static int FLASH_STATE;
    private ImageView flashLight;        //闪光灯

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Assumes the toolbar's first child is the title TextView. Making it full width lets the
        // horizontal gravity center the title.
        TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
        toolbarTitle.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        mPreviewView = (CameraPreview) findViewById(R.id.capture_preview);
        mScanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        mScanLine = (ImageView) findViewById(R.id.capture_scan_line);
        mPreviewView.setScanCallback(resultCallback);

        flashLight = (ImageView)findViewById(R.id.flashLight);
        flashLight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the animator is still null. The permission request therefore waits
        // for onWindowFocusChanged and is not made twice.
        if (mScanAnimator != null) {
            startScanUnKnowPermission();
        }
    }

    @Override
    public void onPause() {
        stopScan();
        super.onPause();
    }

    /**
     * 不明环境情况下进行权限申请。
     * */
    private void startScanUnKnowPermission(){
        // Requests CAMERA. If it is granted, scanning starts. If it is denied, nothing happens and
        // the preview stays stopped.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 权限申请成功回调。
                        startScanWithPermission();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    }
                })
                .start();
    }

    /**
     * 在拥有权限的情况下开始扫描。
     * */
    private void startScanWithPermission() {
        // A false return means the camera could not be started. The dialog cannot be cancelled, so
        // the only way out is OK, which closes the screen.
        if (mPreviewView.start()) {
            mScanAnimator.start();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.camera_failure)
                    .setMessage(R.string.camera_hint)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Stop scan.
     */
    private void stopScan() {
        // Null when the activity pauses before its first window focus.
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
        // The preview is stopped even when the animator was never built.
        mPreviewView.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs once. The crop view has a measured height only after layout, which is why the
        // animator is built here and not in onCreate.
        if (mScanAnimator == null) {
            // The line moves from the top to 25 px above the crop view's bottom. For example, a
            // crop view 600 px high gives endY 575.
            int endY = mScanCropView.getMeasuredHeight() - 25;
            // Each sweep takes 3000 ms, and the animation repeats forever in reverse, so the line
            // moves down and back up.
            mScanAnimator = ObjectAnimator.ofFloat(mScanLine, "translationY", 0, endY)
                    .setDuration(3000);
            mScanAnimator.setInterpolator(new LinearInterpolator());
            mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
            startScanUnKnowPermission();
        }
    }

    private ScanCallback resultCallback = new ScanCallback() {
        @Override
        public void onScanResult(String result) {

            Map<String,Object> map = new HashMap<>();
            try {
                // An empty result still reaches isNumeric below. Because "" matches [0-9]*, an
                // empty result starts the scan again and does not close the screen.
                if (result == null || result.isEmpty()){
                    Toast.makeText(MainActivity.this, "扫描结果为空！", Toast.LENGTH_LONG).show();
                    map.put("success", "false");
                    map.put("result", "null");
                }else {

                    // When every character fits in ISO-8859-1, the text is taken as UTF-8 bytes
                    // that were read as Latin-1 and is decoded again. For example, "Ã©" comes from
                    // bytes C3 A9 and turns back into "é". Pure ASCII is left unchanged.
                    Charset iso = Charset.forName("ISO-8859-1");
                    CharsetEncoder encoder = iso.newEncoder();
                    boolean canEncodeUsingISO = encoder.canEncode(result);
                    if (canEncodeUsingISO) {
                       result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    }

                    map.put("success", "true");
                    map.put("result", result);
                }

                // An all-digit result, such as "6901234567892", does not close the screen. The
                // preview and the sweep start again, and the value is only logged.
                if (isNumeric(result)){
                    startScanWithPermission();
                    Log.d("扫描结果：", result);
                }else{
                    // The activity is finished before the callback is invoked. The map always
                    // holds success and result as strings.
                    finish();
                    myCallback.invoke(map);

                    Log.d("扫描结果：", result);
                }

            }catch (Exception e){	// 可能某一步会出现异常
                // This catches UnsupportedEncodingException from the re-decoding and anything the
                // callback throws. Scanning stops, but the screen stays open.
                Toast.makeText(MainActivity.this, "扫描出错了！", Toast.LENGTH_LONG).show();
                stopScan();
            }
        }

    };

    public boolean isNumeric(String number) {
        // matches() requires the whole string to be digits. Because * allows zero digits, an empty
        // string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(number);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 点击闪光灯按钮后，执行onClick方法
     *
     * @param v 闪光灯view
     */
    @Override
    public void onClick(View v) {
        Log.d("info:","点击闪光灯");

        switch (v.getId()){
            case R.id.flashLight:
                Log.d("info:","点击闪光灯");
                switchFlashLight();
                break;
            default:
                break;
        }
    }

    /**
     * 用于改变闪光灯的状态
     */
    public void switchFlashLight(){
        // No camera is open while the permission is not granted, so there is no flash to switch.
        if (CameraManager.getInstance().getCamera() == null) {
            return;
        }
        String flashMode = CameraManager.getInstance().getParameters().getFlashMode();
        // Null when the camera has no flash, so there is nothing to switch.
        if (flashMode == null) {
            return;
        }
        Log.d("switchFlashLight: ",flashMode);
        // Any mode other than off, for example torch, counts as on and is switched off. The icon
        // is then updated to show the new state.
        if(flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
            mPreviewView.openFlashLight();
            flashLight.setImageResource(R.drawable.ic_open);
        }else {
            mPreviewView.closeFlashLight();
            flashLight.setImageResource(R.drawable.ic_close);
        }
    }

}
