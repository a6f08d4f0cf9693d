/*
 * A base activity that runs runtime permission requests through EasyPermissions and hands the
 * outcome to subclasses. requestPermissions stores the request code and permission set;
 * onPermissionsGranted compares against that set to pick the all or part callback, and onResume
 * checks it again after the user comes back from system settings. A denial or a declined rationale
 * shows a dialog that cannot be dismissed and offers app settings or finishing. The stored code
 * and permissions are kept in the instance state. Toolbar setup with an optional centered custom
 * title and status bar coloring are also offered.
 */
package com.zhihu.matisse.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.landarix.base.R;
import com.landarix.base.view.dialog.ConfirmDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 权限检测
 */
public abstract class PermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    protected Toolbar mToolbar;
    protected AppCompatTextView mTvTitle;
    private ConfirmDialog mDialogSetting;
    protected ImageView mIvLeftIcon;
    private int mRequestCode;
    private String[] mPermissions;


    /**
     * Subclasses may return a view that replaces the layout's title text view; null keeps the
     * default title.
     */
    protected View customTitle() {
        return null;
    }

    protected void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all setup, so the title and back icon fields stay null.
        if (mToolbar == null) return;
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTvTitle = mToolbar.findViewById(R.id.tv_toolbar_title);
        mIvLeftIcon = mToolbar.findViewById(R.id.iv_back);
        if (null != mIvLeftIcon) mIvLeftIcon.setOnClickListener(v -> onBackPressed());
        View customView = customTitle();
        if (customView != null) {
            mToolbar.removeView(mTvTitle);
            // Layout params the subclass set on its view are reused, otherwise wrap-content params
            // are made; in both cases the gravity is forced to center.
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) customView.getLayoutParams();
            if (lp == null) lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mToolbar.addView(customView, lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request still open when the screen is recreated reports its result to the new one.
        if (savedInstanceState != null) {
            // The keys must match those written in onSaveInstanceState.
            mRequestCode = savedInstanceState.getInt("permission_request_code");
            mPermissions = savedInstanceState.getStringArray("permission_permissions");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("permission_request_code", mRequestCode);
        outState.putStringArray("permission_permissions", mPermissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null dialog means a denial was already shown, and non-null permissions mean the
        // request is still open, so coming back from settings with everything granted closes the
        // dialog and reports success.
        if (mDialogSetting != null && mPermissions != null && EasyPermissions.hasPermissions(this, mPermissions)) {
            mDialogSetting.dismiss();
            // Clearing the set stops later resumes from reporting the same grant again.
            mPermissions = null;
            onPermissionsGrantedAll(mRequestCode);
        }
    }

    /**
     * For example, requestPermissions(1, camera, storage) stores code 1 and a two-entry array that
     * onPermissionsGranted later measures against.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        mRequestCode = requestCode;
        mPermissions = permissions;
        EasyPermissions.requestPermissions(new PermissionRequest
                .Builder(this, requestCode, permissions)
                .setRationale(rationale())
                .setPositiveButtonText(com.zhihu.matisse.R.string.confirm)
                .setNegativeButtonText(com.zhihu.matisse.R.string.cancel)
                .setTheme(com.zhihu.matisse.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .build());
    }

    /**
     * String resource shown as the rationale before the system prompt.
     */
    abstract protected int rationale();

    /**
     * String resource used as the deny dialog message for the given request code.
     */
    abstract protected int permitPermanentDeny(int requestCode);

    /**
     * The dialog is built once and reused, so its message comes from the request code current at
     * the first denial.
     */
    private void showDenyDialog() {
        if (mDialogSetting == null) {
            mDialogSetting = new ConfirmDialog(this);
            mDialogSetting.setTitle(com.zhihu.matisse.R.string.request_permission);
            // With both flags off, the user must choose cancel or settings to leave the dialog.
            mDialogSetting.setCanceledOnTouchOutside(false);
            mDialogSetting.setCancelable(false);
            mDialogSetting.setNegative(com.zhihu.matisse.R.string.cancel);
            mDialogSetting.setPositive(com.zhihu.matisse.R.string.go_setting);
            mDialogSetting.setMessage(permitPermanentDeny(mRequestCode));
            mDialogSetting.setOnBtnClickListener(new ConfirmDialog.OnBtnClickListener() {
                @Override
                public void onNegativeBtnClick(ConfirmDialog dialog) {
                    // Cancel ends the screen instead of going on without the permissions.
                    PermissionActivity.this.finish();
                }

                @Override
                public void onPositiveBtnClick(ConfirmDialog dialog) {
                    // Opens this app's details page in system settings; the dialog stays up until
                    // onResume sees the grant.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", PermissionActivity.this.getPackageName(), null));
                    PermissionActivity.this.startActivity(intent);
                }
            });
        }
        if (!mDialogSetting.isShowing()) {
            mDialogSetting.show();
        }
    }

    protected void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The current flags are kept and the light-bar flags are ORed onto them.
            int vis = getWindow().getDecorView().getWindowSystemUiVisibility();
            getWindow().setStatusBarColor(getColor(com.zhihu.matisse.R.color.colorPrimary));
            getWindow().setNavigationBarColor(getColor(com.zhihu.matisse.R.color.colorPrimary));
            Window window = getWindow();
            // The window must draw its own bar backgrounds, and must not be translucent, for the
            // colors set above to show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any refused permission in the request leads to the settings dialog.
        showDenyDialog();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // If two permissions were requested and two granted, the all callback runs; if only one
        // was granted, the part callback gets that one.
        if (perms.size() == mPermissions.length) {
            onPermissionsGrantedAll(requestCode);
        } else {
            onPermissionGrantedPart(requestCode, perms);
        }
    }

    abstract protected void onPermissionsGrantedAll(int requestCode);

    /**
     * Empty by default; subclasses override it to act on a partial grant.
     */
    protected void onPermissionGrantedPart(int requestCode, List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale is handled like a denial.
        showDenyDialog();
    }
}
