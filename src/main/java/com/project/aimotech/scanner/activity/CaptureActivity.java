package com.project.aimotech.scanner.activity;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landarix.base.R;
import com.landarix.base.view.dialog.LoadingDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.IOException;

/**
 * 扫码界面
 * The subclass sets a layout holding the preview surface capture_preview and the album button
 * btn_album, and names the crop view and the scan line through the hooks. Frames are decoded
 * only inside the crop view, and the first code read goes to onScanSuccess.
 */
public abstract class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    /**
     * Frame size of the sensor's landscape image, read when the camera opens.
     */
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    /**
     * 0 off, 1 torch; kept over a closed camera and applied when it opens again.
     */
    private int mFlash;
    private boolean mScanned;
    private LoadingDialog mLoadingDialog;

    protected abstract int getCropViewId();

    protected abstract int getLineId();

    protected abstract void onScanSuccess(String result);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass has set its layout by now.
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
        // Request code 1 has to match the check in the subclass's onActivityResult.
        findViewById(R.id.btn_album).setOnClickListener(v -> Matisse.from(this)
                .choose(MimeType.ofSubImage())
                .showSingleMediaType(true)
                .maxSelectable(1)
                .thumbnailScale(0.85f)
                .forResult(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        // The line runs down its parent, the crop view, and starts again at the top.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        findViewById(getLineId()).startAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        findViewById(getLineId()).clearAnimation();
        closeCamera();
    }

    public void setFullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    public int getFlash() {
        return mFlash;
    }

    public void setFlash(int flash) {
        mFlash = flash;
        applyFlash();
    }

    private void openCamera() {
        try {
            // null when there is no back camera.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // Held by another app, or not permitted; the album still works.
            e.printStackTrace();
        }
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        mPreviewSize = parameters.getPreviewSize();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        applyFlash();
        // The screen is portrait: the landscape sensor image is shown turned 90° clockwise.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void applyFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mFlash == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A camera without a flash refuses the mode.
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * Decodes an NV21 frame of the open camera; its luminance plane comes first.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mScanned || mPreviewSize == null) {
            return;
        }
        String result = decode(data, mPreviewSize.width, mPreviewSize.height);
        if (result != null) {
            mScanned = true;
            onScanSuccess(result);
        }
    }

    private String decode(byte[] data, int width, int height) {
        // The turned image is height wide and width tall, scaled onto the preview surface; the
        // crop view's place on the surface gives the part of it that is read.
        Rect rect = new Rect(0, 0, height, width);
        View preview = findViewById(R.id.capture_preview);
        View crop = findViewById(getCropViewId());
        if (preview.getWidth() > 0 && preview.getHeight() > 0) {
            int[] previewAt = new int[2];
            int[] cropAt = new int[2];
            preview.getLocationInWindow(previewAt);
            crop.getLocationInWindow(cropAt);
            float scaleX = (float) height / preview.getWidth();
            float scaleY = (float) width / preview.getHeight();
            int left = cropAt[0] - previewAt[0];
            int top = cropAt[1] - previewAt[1];
            rect.intersect((int) (left * scaleX), (int) (top * scaleY),
                    (int) ((left + crop.getWidth()) * scaleX), (int) ((top + crop.getHeight()) * scaleY));
        }
        int cropWidth = rect.width();
        int cropHeight = rect.height();
        // Turned point (x, y) is sensor point (y, height - 1 - x); turning it here lets barcodes
        // held level on the screen be read too.
        byte[] turned = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                turned[y * cropWidth + x] = data[(height - 1 - rect.left - x) * width + rect.top + y];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(turned, cropWidth, cropHeight,
                0, 0, cropWidth, cropHeight, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // No code in this frame.
            return null;
        }
    }
}
