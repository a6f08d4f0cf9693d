/*
 * Entry screen gating access on a scanned QR code. If a code is already stored in default
 * preferences it opens MainActivity after 1.5 seconds; otherwise it shows a scan control that asks
 * for camera permission, starts ScanActivity, and accepts only one exact result, which it stores
 * before opening MainActivity at once. Any other result only shows a toast.
 */
package com.landarix.daviky.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.landarix.base.ui.activity.BaseActivity;
import com.landarix.base.util.ToastUtil;
import com.landarix.daviky.R;
import com.landarix.daviky.ui.photo.scan.ScanActivity;

import java.util.List;

public class SplashActivity extends BaseActivity {
    private ImageView scanView;
    private TextView scanTipView;

    @Override
    public int layoutId() {
        return R.layout.activity_start_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        scanView = findViewById(R.id.scanView);
        scanTipView = findViewById(R.id.scanTipView);
    }

    private void initData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A null value means no code has been accepted yet, which shows the scan control and tip.
        String code = sp.getString("key_scan_qr_code", null);
        scanView.setVisibility(code == null ? View.VISIBLE : View.GONE);
        scanTipView.setVisibility(code == null ? View.VISIBLE : View.GONE);
        if (code != null) {
            // With a stored code the screen shows for 1500 ms and then moves on.
            goToMainActivity(1500);
        }
    }

    private void initListener() {
        // Request code 25602 is matched in onPermissionsGranted; the string resource is the text
        // shown with the camera request.
        scanView.setOnClickListener(v -> this.requestPermissions(25602, new String[]{Manifest.permission.CAMERA}, R.string.permission_camera));
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantedPermissions) {
        if (requestCode == 25602) {
            Intent intent = new Intent(this, ScanActivity.class);
            // Request code 4 is matched in onActivityResult.
            startActivityForResult(intent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful scan with extras is checked; cancels and empty results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 4 && intent != null && intent.getExtras() != null) {
            String code = intent.getExtras().getString("scan_result");
            matchScanCode(code);
        }
    }

    private void goToMainActivity(int time) {
        // finish runs after starting MainActivity, so Back from there doesn't return to this
        // screen.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, time);
    }

    private void matchScanCode(String str) {
        // Only an exact match is stored; any other text shows a toast and the scan can be retried.
        if (str.equals("http://qrcode.example")) {
            saveQrToSp(str);
            goToMainActivity(0);
        } else {
            ToastUtil.toastCenter(R.string.scan_correct_qr_code);
        }
    }

    private void saveQrToSp(String str) {
        // apply writes in the background, so the next launch reads the stored code and skips the
        // scan.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key_scan_qr_code", str)
                .apply();
    }
}
