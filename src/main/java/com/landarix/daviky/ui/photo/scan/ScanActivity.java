/*
 * Scanning screen built on CaptureActivity that adds a flash toggle and a close button, and can
 * also decode a photo picked through Matisse. While a picked photo is being decoded, a loading
 * dialog is shown. The decoded text is handed back to the caller as the activity result, and a
 * failed decode shows a toast and closes the screen. Dismissing the dialog or destroying the
 * screen cancels the analysis through CodeUtil.
 */
package com.landarix.daviky.ui.photo.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CheckBox;

import com.project.aimotech.scanner.activity.CaptureActivity;
import com.project.aimotech.scanner.util.CodeUtil;
import com.project.aimotech.scanner.util.QrcodeUtil;
import com.landarix.base.util.ToastUtil;
import com.landarix.daviky.R;
import com.zhihu.matisse.Matisse;

import java.util.List;

public class ScanActivity extends CaptureActivity {

    public static final String KEY_SCANN_RESULT = "scan_result";

    private CheckBox cbFlashLamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initView();

        setFullScreenMode();

        initListener();

        // Dismissing the loading dialog, for example when the user cancels it, also stops any
        // image analysis still running.
        getLoadingDialog().setOnDismissListener(dialog -> CodeUtil.cancelAnalyze());
    }

    private void initView() {
        cbFlashLamp = findViewById(R.id.cb_flash_lamp);
    }

    private void initListener() {
        cbFlashLamp.setOnClickListener(view -> {
            // A flash value of 0 means off and any other value is treated as on. The checkbox is
            // set explicitly so that its tick follows the flash state rather than its own toggle.
            if (ScanActivity.this.getFlash() == 0) {
                setFlash(1);
                cbFlashLamp.setChecked(true);
            } else {
                setFlash(0);
                cbFlashLamp.setChecked(false);
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(view -> finish());
    }

    @Override
    protected int getCropViewId() {
        return R.id.capture_crop_view;
    }

    @Override
    protected int getLineId() {
        return R.id.iv_qr_scan_line;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the photo pick, and other results go only to the superclass. The flash
        // is turned off before decoding starts.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setFlash(0);
            cbFlashLamp.setChecked(false);
            List<String> photoList = Matisse.obtainPathResult(data);
            // Only the first chosen path is decoded. An empty list does nothing and leaves the
            // scan screen open.
            if (photoList.size() > 0) {
                final String photoPath = photoList.get(0);
                try {
                    getLoadingDialog().show();
                    QrcodeUtil.analyzeBitmap(photoPath, new QrcodeUtil.AnalyzeBitmapCallbackInterface() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            runOnUiThread(() -> getLoadingDialog().dismiss());
                            // The text goes to onScanSuccess, which closes the screen with it. A
                            // failed decode instead shows a toast and closes without setting a
                            // result.
                            onScanSuccess(result);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(() -> {
                                getLoadingDialog().dismiss();
                                ToastUtil.toastCenter(R.string.fail_to_recognize);
                                finish();
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CodeUtil.cancelAnalyze();
    }

    @Override
    protected void onScanSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SCANN_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
