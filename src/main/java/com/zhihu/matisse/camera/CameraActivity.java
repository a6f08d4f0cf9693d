/*
 * Runs a full-screen in-app camera that hands on one photo path. The static start methods store
 * the options in static fields before launching, and onCreate and the listeners read them from
 * there. Each resume asks for camera and storage permissions, the camera starts once all are
 * granted, and pause stops it. A shutter tap shows a loading dialog and takes a picture; the
 * callback writes the JPEG on an io thread, then either calls startNext or first shows the photo
 * for confirmation. An album pick through Matisse also ends in startNext, and RotateSensor turns
 * the buttons with the device and supplies the angle sent along.
 */
package com.zhihu.matisse.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.cameraview.CameraView;
import com.landarix.base.constant.Constant;
import com.landarix.base.manager.FileManager;
import com.landarix.base.util.FileUtil;
import com.landarix.base.util.ToastUtil;
import com.landarix.base.view.dialog.LoadingDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;
import com.zhihu.matisse.common.PermissionActivity;
import com.zhihu.matisse.databinding.ActivityCameraBinding;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 用内置相机拍摄
 *
 */
public class CameraActivity extends PermissionActivity {

    /* 图片最大尺寸 */
    private static final int MAX_WIDTH = 1920;
    /* 跳转目标Activity */
    protected static Class mClass;
    /* 是否显示网格线 */
    protected static boolean mIsShowLine;
    /* 相机是否已启动 */
    private boolean mIsStart;
    /* 是否有切换相机按钮 */
    protected static boolean mIsSwitch;
    /* 是否需要确认图片 */
    protected static boolean mIsConfirm;
    /* 相机权限 */
    public final int REQUEST_CODE_CAMERA_PERMISSION = 1;

    protected ActivityCameraBinding mBinding;
    /* 加载框 */
    protected LoadingDialog mDialogLoading;
    /* 图片地址 */
    protected String mPhotoPath;
    /* 重力感应 */
    private RotateSensor mRotateSensor;

    /**
     * 进入相机
     *
     * @param context 上下文
     * @param cls     下一个目标Activity
     */
    public static void start(Context context, Class cls) {
        start(context, cls, false, false, false);
    }

    /**
     * 进入带引导线的相机
     *
     * @param context 上下文
     * @param cls     下一个目标Activity
     */
    public static void startGuide(Context context, Class cls) {
        start(context, cls, true, false, false);
    }

    /**
     * 进入带切换相机的相机
     *
     * @param context 上下文
     * @param cls     下一个目标Activity
     */
    public static void startSwitch(Context context, Class cls) {
        start(context, cls, false, true, false);
    }

    /**
     * 进入带确认图片的相机
     *
     * @param context 上下文
     * @param cls     下一个目标Activity
     */
    public static void startConfirm(Context context, Class cls) {
        start(context, cls, false, false, true);
    }

    /**
     * All four entry points end here. Because the options live in static fields, they stay set for
     * later launches until another start call or a setter overwrites them.
     */
    public static void start(Context context, Class cls, boolean isShowLine, boolean isSwitch, boolean isConfirm) {
        mClass = cls;
        mIsShowLine = isShowLine;
        mIsSwitch = isSwitch;
        mIsConfirm = isConfirm;
        context.startActivity(new Intent(context, CameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏布局，透明状态栏
        Window window = getWindow();
        // On Lollipop and up, content is laid out behind a transparent status bar with a black
        // navigation bar; older versions fall back to plain full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int uiOptions = getWindow().getDecorView().getWindowSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mBinding = ActivityCameraBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        if (mIsShowLine) {
            mBinding.gridLine.setVisibility(View.VISIBLE);
            mBinding.tvGridLineHint.setVisibility(View.VISIBLE);
        }
        if (!mIsSwitch) {
            mBinding.btnPhotoAlbum.setVisibility(View.VISIBLE);
        } else {
            mBinding.btnSwitch.setVisibility(View.VISIBLE);
        }

        mBinding.btnPhotoAlbum.setVisibility(View.GONE);
        mBinding.btnSwitch.setVisibility(View.GONE);

        listenOrientation();
        initEvent();
    }

    private void listenOrientation() {
        // The album, switch and flash buttons are the views rotated with the device; the sensor
        // enables itself at once if orientation can be detected.
        mRotateSensor = new RotateSensor(this, mBinding.btnPhotoAlbum, mBinding.btnSwitch, mBinding.cbFlashLamp);
    }

    @SuppressLint("CheckResult")
    private void initEvent() {
        mBinding.btnClose.setOnClickListener(v -> finish());

        mBinding.btnPhotoAlbum.setOnClickListener(v -> {
            // Each button is made unclickable for a short time after a tap, so one tap cannot fire
            // twice.
            antiFastClick(v);
            // A torch left on is switched off before leaving for the album, and the checkbox is
            // kept in step with the camera's flash mode.
            if (mBinding.cv.getFlash() != CameraView.FLASH_OFF) {
                mBinding.cv.setFlash(CameraView.FLASH_OFF);
                mBinding.cbFlashLamp.setChecked(false);
            }
            // The request code has to match the check in onActivityResult.
            Matisse.from(this)
                    .choose(MimeType.ofSubImage())
                    .showSingleMediaType(true)
                    .maxSelectable(1)
                    .thumbnailScale(0.85f)
                    .forResult(Constant.REQUEST_CODE_CHOOSE_IMAGE);
        });

        mBinding.btnSwitch.setOnClickListener(v -> {
            antiFastClick(v);
            if (mBinding.cv.getFlash() != CameraView.FLASH_OFF) {
                mBinding.cv.setFlash(CameraView.FLASH_OFF);
                mBinding.cbFlashLamp.setChecked(false);
            }
            // Toggles between the back and front cameras. The flash was already turned off above,
            // and the flash button refuses to enable it on the front camera.
            if (mBinding.cv.getFacing() == CameraView.FACING_BACK) {
                mBinding.cv.setFacing(CameraView.FACING_FRONT);
            } else {
                mBinding.cv.setFacing(CameraView.FACING_BACK);
            }
        });

        mBinding.btnTack.setOnClickListener(v -> {
            antiFastClick(v);
            // Nothing happens if the camera is not open yet, e.g. before permissions are granted;
            // otherwise the dialog stays until the picture callback dismisses it.
            if (mBinding.cv.isCameraOpened()) {
                mDialogLoading = new LoadingDialog(this);
                mDialogLoading.show();
                mBinding.cv.takePicture();
            }
        });

        mBinding.cbFlashLamp.setOnClickListener(v -> {
            // The front camera does not use the flash here, so the checkbox is forced back to
            // unchecked.
            if (mBinding.cv.getFacing() == CameraView.FACING_FRONT) {
                mBinding.cbFlashLamp.setChecked(false);
                return;
            }

            // The flash toggles between off and torch (a steady light), not a single flash at
            // capture.
            if (mBinding.cv.getFlash() == CameraView.FLASH_OFF) {
                mBinding.cv.setFlash(CameraView.FLASH_TORCH);
                mBinding.cbFlashLamp.setChecked(true);
            } else {
                mBinding.cv.setFlash(CameraView.FLASH_OFF);
                mBinding.cbFlashLamp.setChecked(false);
            }
        });

        mBinding.cv.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                if (mBinding.cv.getFlash() != CameraView.FLASH_OFF) {
                    mBinding.cv.setFlash(CameraView.FLASH_OFF);
                    mBinding.cbFlashLamp.setChecked(false);
                }

                // File writing runs on an io thread, and each UI change is posted back with
                // runOnUiThread.
                Observable.create(emitter -> {
                    FileOutputStream os = null;
                    try {
                        File file = FileManager.getTempPicFile(System.currentTimeMillis(), ".jpeg");
                        os = new FileOutputStream(file);
                        os.write(data, 0, data.length);
                        os.flush();
                        // mPhotoPath is set only after the bytes are written and flushed, so
                        // startNext and loadToConfirm see a fully written file.
                        mPhotoPath = file.getAbsolutePath();
                        // Without a confirm step the path goes straight on; with one, the photo is
                        // first shown in the result view.
                        if (!mIsConfirm) {
                            startNext();
                        } else {
                            runOnUiThread(() -> loadToConfirm());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed write only shows a toast, and the user stays on the camera.
                        runOnUiThread(() -> ToastUtil.toastCenter(R.string.take_photo_failed));
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // This follows the try block, so the dialog is dismissed in both the success
                    // and failure paths.
                    runOnUiThread(() -> mDialogLoading.dismiss());
                }).subscribeOn(Schedulers.io()).subscribe();
            }
        });

        // Retake returns to the live camera view, and use-picture passes the shown photo on.
        if (mIsConfirm) {
            mBinding.tvRephotograph.setOnClickListener(v -> showHideConfirm(false));
            mBinding.tvUsePictures.setOnClickListener(v -> startNext());
        }
    }

    protected void loadToConfirm() {
        // A GONE view has no size, and Glide waits for its target to be measured before loading.
        // The view is therefore made INVISIBLE so it gets a layout without showing yet.
        if (mBinding.ivResult.getWidth() == 0 || mBinding.ivResult.getHeight() == 0) {
            mBinding.ivResult.setVisibility(View.INVISIBLE);
        }
        Glide.with(this).asDrawable()
                .load(mPhotoPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the confirm UI is not shown, so the camera controls stay on
                        // screen.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The confirm UI appears only once the image is ready; returning false
                        // still lets Glide put the drawable into the view.
                        showHideConfirm(true);
                        return false;
                    }
                })
                .into(mBinding.ivResult);
    }

    protected void showHideConfirm(boolean isShow) {
        // The close, shutter and flash controls take the opposite visibility to the result image,
        // its bar background and its two buttons.
        int visUi = isShow ? View.GONE : View.VISIBLE;
        int visConfirm = isShow ? View.VISIBLE : View.GONE;
        mBinding.btnClose.setVisibility(visUi);
        if (!mIsSwitch) {
            mBinding.btnPhotoAlbum.setVisibility(visUi);
        } else {
            mBinding.btnSwitch.setVisibility(visUi);
        }
        mBinding.btnPhotoAlbum.setVisibility(View.GONE);
        mBinding.btnSwitch.setVisibility(View.GONE);
        mBinding.btnTack.setVisibility(visUi);
        mBinding.cbFlashLamp.setVisibility(visUi);
        mBinding.ivResult.setVisibility(visConfirm);
        mBinding.vBottomBarBg.setVisibility(visConfirm);
        mBinding.tvRephotograph.setVisibility(visConfirm);
        mBinding.tvUsePictures.setVisibility(visConfirm);

        // The navigation bar color follows the mode: the theme color under the confirm bar, black
        // over the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isShow) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_bar_bg_reverse));
            } else {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are requested on every resume, and the camera itself is started from
        // onPermissionsGrantedAll.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(REQUEST_CODE_CAMERA_PERMISSION, permissions);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing mIsStart lets the next grant after a resume start the camera again.
        if (mBinding.cv.isCameraOpened()) {
            mIsStart = false;
            mBinding.cv.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code matches the forResult call in the album button. Only the first valid image
        // path is used.
        if (requestCode == Constant.REQUEST_CODE_CHOOSE_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pics = data.getStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH);
            if (pics == null) {
                return;
            }
            pics = (ArrayList<String>) FileUtil.removeNoImagePath(pics);
            if (pics.isEmpty()) {
                return;
            }
            mPhotoPath = pics.get(0);
            startNext();
        }
    }

    protected void startNext() {
        // With a target activity, the path and the device angle (0, 90, 180 or 270) go to it, and
        // this screen stays in the back stack. Without one, the path is returned as this
        // activity's result and it finishes.
        if (mClass != null) {
            Intent intent = new Intent(this, mClass);
            intent.putExtra("Photo_Path", mPhotoPath);
            intent.putExtra("Photo_Rotation", mRotateSensor.curAngle);
            startActivity(intent);
        } else {
            Intent intentResult = new Intent();
            intentResult.putExtra("Photo_Path", mPhotoPath);
            setResult(Activity.RESULT_OK, intentResult);
            finish();
        }
    }

    @Override
    protected int permitPermanentDeny(int requestCode) {
        return R.string.permission_setting_camera;
    }

    @Override
    protected int rationale() {
        return R.string.permission_camera;
    }

    @Override
    protected void onPermissionsGrantedAll(int requestCode) {
        // mIsStart keeps repeated grant callbacks from starting the camera a second time.
        if (!mIsStart) {
            mIsStart = true;
            mBinding.cv.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRotateSensor != null) {
            mRotateSensor.disable();
        }
    }

    /**
     * These setters change the same static options that start sets, so they can be set before the
     * activity is launched another way.
     */
    public static void setMClass(Class cls) {
        mClass = cls;
    }

    public static void setIsShowLine(boolean showLine) {
        mIsShowLine = showLine;
    }

    public static void setIsSwitch(boolean isSwitch) {
        mIsSwitch = isSwitch;
    }

    public static void setIsConfirm(boolean confirm) {
        mIsConfirm = confirm;
    }

    @Override
    public void onBackPressed() {
        // Back from the shown photo goes back to taking one, as the retake button does.
        if (mIsConfirm && mBinding.tvRephotograph.getVisibility() == View.VISIBLE) {
            showHideConfirm(false);
            return;
        }
        super.onBackPressed();
    }

    public static void antiFastClick(View view) {
        // A message posted to the view re-enables it after 320 ms.
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 320L);
    }

    /**
     * 重力感应
     */
    private class RotateSensor extends OrientationEventListener {

        /**
         * Last snapped angle, one of 0, 90, 180 or 270; startNext sends it as Photo_Rotation.
         */
        protected int curAngle = 0;
        private View[] views;

        public RotateSensor(Context context, View... rotateViews) {
            super(context);
            views = rotateViews;
            if (canDetectOrientation()) {
                enable();
            } else {
                disable();
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Negative values mean the orientation is unknown, e.g. the device lies flat, and they
            // are ignored.
            if (orientation < 0) {
                return;
            }
            // The reported angle is inverted so the views turn against the device. For example,
            // orientation 80 gives degree 280, which snaps to 270, and orientation 0 gives 360,
            // which snaps to 0.
            int degree = 360 - orientation;
            int newOrientation = ORIENTATION_UNKNOWN;
            // The snap windows leave gaps, so e.g. degree 40 changes nothing and the last angle
            // holds until the device is clearly near the next one.
            if (degree > 350 || degree < 20) {
                newOrientation = 0;
                checkBundray(newOrientation);
            } else if (degree > 70 && degree < 110) {
                newOrientation = 90;
                checkBundray(newOrientation);
            } else if (degree > 160 && degree < 200) {
                newOrientation = 180;
                checkBundray(newOrientation);
            } else if (degree > 250 && degree < 290) {
                newOrientation = 270;
                checkBundray(newOrientation);
            }
        }

        private void checkBundray(int newAngle) {
            // The animation runs only on a real change, and it starts from the old angle because
            // curAngle is updated afterwards.
            if (curAngle != newAngle) {
                valueRotateAnim(newAngle);
                curAngle = newAngle;
            }
            // While the grid option is on, the hint text is rotated and re-anchored on every
            // snapped reading, not just on changes.
            if (mIsShowLine) {
                mBinding.tvGridLineHint.setRotation(newAngle);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBinding.tvGridLineHint.getLayoutParams();
                // Constraints pin the hint to the parent (0 is the parent id) and above the bar
                // background, dropping one side per angle so it sits by the matching edge. At 180
                // it is no longer anchored above the bar.
                switch (newAngle) {
                    case 0:
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.leftToLeft = 0;
                        layoutParams.rightToRight = 0;
                        layoutParams.bottomToTop = mBinding.viewBarBg.getId();
                        break;
                    case 90:
                        layoutParams.topToTop = 0;
                        layoutParams.leftToLeft = 0;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.bottomToTop = mBinding.viewBarBg.getId();
                        break;
                    case 180:
                        layoutParams.topToTop = 0;
                        layoutParams.leftToLeft = 0;
                        layoutParams.rightToRight = 0;
                        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case 270:
                        layoutParams.topToTop = 0;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.rightToRight = 0;
                        layoutParams.bottomToTop = mBinding.viewBarBg.getId();
                        break;
                }
                mBinding.tvGridLineHint.setLayoutParams(layoutParams);
            }
        }

        private void valueRotateAnim(int newAngle) {
            // Each registered view turns over 300 ms. For example, going from 0 to 270 spins the
            // views three quarters of a turn rather than a quarter turn back.
            for (int i = 0; i < views.length; i++) {
                startRotateAnim(views[i], 300, curAngle, newAngle);
            }
        }

        public void startRotateAnim(View view, long duration, int from, float to) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", from, to);
            anim.setDuration(duration);
            anim.start();
        }
    }

}
