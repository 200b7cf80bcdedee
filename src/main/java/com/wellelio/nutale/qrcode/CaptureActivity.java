package com.wellelio.nutale.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.BaseActivity;
import com.wellelio.nutale.ui.BindWithIMEIActivity;
import com.wellelio.nutale.ui.MainActivity;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.util.PermissionUtils;
import com.wellelio.nutale.util.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Scans a device's QR code from the camera preview and binds the device by the scanned text.
 * The IMEI can be typed instead in BindWithIMEIActivity.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    /** After an error shown as a toast, the next scan waits this long, so one code is not sent again at once. */
    private static final long RESCAN_DELAY = 2000;

    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Size previewSize;
    private final QRCodeReader reader = new QRCodeReader();
    /** False while a scanned code is being bound or its error is shown. */
    private boolean scanning = true;

    private final Runnable resumeScanning = new Runnable() {
        @Override
        public void run() {
            scanning = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setToolbarTitle(R.string.capture_title);
        previewView = (SurfaceView) findViewById(R.id.sv_preview);
        previewView.getHolder().addCallback(this);
        findViewById(R.id.btn_input_imei).setOnClickListener(this);
        // The camera opens in onResume once the permission is held.
        if (PermissionUtils.isMarshmallowOrLater() && !PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionUtils.isMarshmallowOrLater() || PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        previewView.removeCallbacks(resumeScanning);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtils.showToast(this, R.string.capture_camera_denied);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_input_imei:
                startActivity(new Intent(this, BindWithIMEIActivity.class));
                break;
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Timber.e(e, "camera %d cannot be opened", id);
                    break;
                }
                // The preview follows the screen's rotation.
                int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            }
        }
        if (camera == null) {
            ToastUtils.showToast(this, R.string.capture_camera_error);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = camera.getParameters().getPreviewSize();
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Timber.e(e, "camera preview failed");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Comes at least once after the surface is created, and again on each size change.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || previewSize == null) {
            return;
        }
        String text = decode(data, previewSize.width, previewSize.height);
        if (!TextUtils.isEmpty(text)) {
            scanning = false;
            bindQRCode(text);
        }
    }

    /**
     * The frame is NV21, whose first width * height bytes are the luminance the reader needs.
     * Returns null when the frame holds no readable QR code.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void bindQRCode(String text) {
        LoadingDialog.show(this);
        ApiClient.getLocatorService()
                .scanQRCode(ApiClient.newStringMap("url", text))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialog.dismiss(CaptureActivity.this);
                        JSONObject json = ApiClient.parseJsonObject(response);
                        if (json != null) {
                            String locatorJson = json.optString("locator");
                            if (!TextUtils.isEmpty(locatorJson)) {
                                Locator locator = JsonParser.fromJson(locatorJson, Locator.class);
                                if (locator != null) {
                                    getLocatorManager().saveLocator(locator);
                                    openMainWithLocator(locator);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError e) {
                        LoadingDialog.dismiss(CaptureActivity.this);
                        if (e.errorCode == 402) {
                            showDialog(R.string.text_tips, getString(R.string.capture_bind_nut_gps, e.errorMsg), R.string.btn_confirm);
                            return;
                        } else if (e.errorCode == 401) {
                            showDialog(0, getString(R.string.capture_nutale_unregister), R.string.btn_iknow);
                            return;
                        } else if (e.errorCode == 405 || e.errorCode == 204) {
                            ToastUtils.showToast(CaptureActivity.this, R.string.err_unknown_imei);
                        } else if (e.errorCode == 406) {
                            ToastUtils.showToast(CaptureActivity.this, R.string.err_not_support_imei);
                        } else if (e.errorCode == 403) {
                            if (!TextUtils.isEmpty(e.errorMsg)) {
                                if (e.errorMsg.contains("+")) {
                                    showDialog(0, getString(R.string.capture_locator_binding, e.errorMsg), R.string.btn_confirm);
                                    return;
                                } else {
                                    Locator locator = getLocatorManager().getLocator(e.errorMsg);
                                    if (locator != null) {
                                        openMainWithLocator(locator);
                                        ToastUtils.showToast(CaptureActivity.this, R.string.capture_locator_bound);
                                        return;
                                    }
                                }
                            } else {
                                ToastUtils.showToast(CaptureActivity.this, R.string.capture_locator_bound);
                            }
                        } else {
                            ApiErrorUtils.showRequestError(CaptureActivity.this, e.errorCode, e.errorMsg);
                        }
                        previewView.postDelayed(resumeScanning, RESCAN_DELAY);
                    }
                });
    }

    /** Scanning resumes when the dialog closes. */
    private void showDialog(int title, String message, int button) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(this);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(button, null);
        builder.setOnDismissListener(new DialogBuilder.DialogCallbacks.OnDialogDismissListener() {
            @Override
            public void onDismiss(DialogFragment fragment) {
                scanning = true;
            }
        });
        builder.build().show(this);
    }

    private void openMainWithLocator(Locator locator) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.wellelio.nutale.action.resume.main");
        intent.putExtra("locator", locator);
        startActivity(intent);
        finish();
    }
}
