package com.alrozo.housekeeper.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: reads the back camera's preview frames (NV21) and decodes a QR code from them. The
 * first code found goes back as extra "qr_scan_result" with result code 161, which
 * H5NativeActivity takes as success; leaving without a code gives RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final int RESULT_CODE_QR_SCAN = 0xA1;
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    private FrameLayout fl_preview;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private int previewWidth, previewHeight;
    private QRCodeReader reader;
    private Map<DecodeHintType, Object> hints;
    private boolean handled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_capture);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        fl_preview = $(R.id.fl_preview);
        SurfaceView surfaceView = new SurfaceView(this);
        fl_preview.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        backWithTitle("扫一扫");
        reader = new QRCodeReader();
        hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * The camera is held only while this screen is in front: opened here, released in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * The camera in use, or null while paused; its shadow takes frames under Robolectric.
     */
    public Camera getCamera() {
        return camera;
    }

    private void openCamera() {
        if (camera != null || handled) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            AlrozoLog.error("open camera failed: " + e.getMessage());
            camera = null;
        }
        // Busy, denied or absent: nothing can be scanned, so the screen closes with no result.
        if (camera == null) {
            showToast("无法打开摄像头，请检查摄像头权限");
            finish();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Frames stay in the sensor's landscape layout; only the preview is turned for portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            AlrozoLog.error("start preview failed: " + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The preview may have started before the surface existed; restart it onto the surface.
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * Decodes one NV21 frame of the preview size; a frame without a readable QR code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handled || data == null || previewWidth <= 0 || previewHeight <= 0
                || data.length < previewWidth * previewHeight) {
            return;
        }
        // The Y plane of NV21 is the grey image, which is all the decoder needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            onScanResult(result.getText());
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }
    }

    private void onScanResult(String text) {
        handled = true;
        closeCamera();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(INTENT_EXTRA_KEY_QR_SCAN, text);
        setResult(RESULT_CODE_QR_SCAN, resultIntent);
        finish();
    }
}
