/*
 * Crop screen that loads the photo at the path given in the intent into a crop view. On confirm,
 * it crops and saves the image off the main thread and returns the saved file path with the image
 * position. The flow is onCreate (window setup, views, listeners, image load), then a confirm tap,
 * then a background crop and save, then handling on the main thread. From there,
 * requestUpdateAvatar sets RESULT_OK and finishes, or failure shows a toast and the screen stays
 * open. The back control finishes without setting a result.
 */
package com.landarix.daviky.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landarix.base.manager.FileManager;
import com.landarix.base.ui.activity.BaseActivity;
import com.landarix.base.util.ToastUtil;
import com.landarix.base.view.crop.AvatarCropView;
import com.landarix.base.view.dialog.LoadingDialog;
import com.landarix.daviky.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class DrugCropActivity extends BaseActivity {
    private static final String TAG = "AvatarCropActivity";

    private AvatarCropView mAcv;
    private TextView mTvBack, mTvConfirm;
    /**
     * Taken from the intent, or -1 when absent, and returned unchanged in the result so the caller
     * knows which image slot was cropped.
     */
    private int position;
    /**
     * Replaced by a new dialog on every confirm tap and dismissed on every failure path and in
     * requestUpdateAvatar.
     */
    LoadingDialog mLoadingDialog;

    /**
     * Results from this overload carry a position of -1.
     */
    public static void start(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, DrugCropActivity.class);
        intent.putExtra("Photo_Path", path);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String path, int requestCode, int position) {
        Intent intent = new Intent(activity, DrugCropActivity.class);
        intent.putExtra("Photo_Path", path);
        intent.putExtra("key_image_position",position);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On Lollipop and later the layout extends under a transparent status bar and the
        // navigation bar takes the theme color. Older versions use the fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int visibility = getWindow().getDecorView().getWindowSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(R.color.theme_bar_bg_reverse));
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must be set before initView, because findViewById returns null without it.
        setContentView(R.layout.activity_drug_crop);
        initView();
        initEvent();
        String photoPath = getIntent().getStringExtra("Photo_Path");
        position = getIntent().getIntExtra("key_image_position",-1);
        // Loads the photo as a bitmap straight into the crop view. The path is read after the
        // listeners are set, but confirming before the load completes crops whatever the view
        // holds.
        Glide.with(this).asBitmap().load(photoPath).into(mAcv);
    }

    private void initView() {
        mAcv = findViewById(R.id.acv);
        mTvBack = findViewById(R.id.tv_back);
        mTvConfirm = findViewById(R.id.tv_confirm);
    }

    private void initEvent() {
        mTvBack.setOnClickListener(v -> {
            onBackPressed();
        });
        mTvConfirm.setOnClickListener(v -> {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.show();

            // The crop and the file write run on the io scheduler, and the result is handled on
            // the main thread because it touches dialogs and views.
            Observable.fromCallable(() -> {
                Bitmap bitmap = mAcv.getCroppedImage();
                // The same timestamp names the saved file and rebuilds its path, so both calls
                // must receive the same value.
                long timeMillis = System.currentTimeMillis();
                boolean isSaveSuccess = FileManager.saveTempFile(timeMillis, bitmap);
                if (isSaveSuccess) {
                    return FileManager.getTempPicPath(timeMillis);
                }
                // RxJava does not allow null values, an empty path marks a failed save
                return "";
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            path -> {
                                // If the screen is already closing, the result is dropped without
                                // touching its views.
                                if (isFinishing()) {
                                    return;
                                }
                                // An empty string is the failure marker returned by the callable.
                                if (path == null || path.isEmpty()) {
                                    Log.e(TAG, "onConfirm saveTempFile() fail");
                                    ToastUtil.toastCenter(R.string.save_failed);
                                    mLoadingDialog.dismiss();
                                } else {
                                    requestUpdateAvatar(path);
                                }
                            },
                            throwable -> {
                                // Exceptions thrown while cropping or saving end here and get the
                                // same failure toast as a failed save.
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtil.toastCenter(R.string.save_failed);
                                mLoadingDialog.dismiss();
                            });
        });
    }

    /**
     * Dismisses the loading dialog, then checks that the saved file exists. If it does, it returns
     * the path and position with RESULT_OK and closes the screen. If not, only a toast is shown
     * and the user can try again.
     */
    private void requestUpdateAvatar(String path) {
        mLoadingDialog.dismiss();
        File file = new File(path);
        if (file.exists()) {
            Intent data = new Intent();
            data.putExtra("key_image_path",path);
            data.putExtra("key_image_position",position);
            setResult(RESULT_OK,data);
            finish();
        }else {
            ToastUtil.toastCenter(R.string.save_failed);
        }
    }


    @Override
    public int layoutId() {
        // Names the same layout that onCreate passes to setContentView.
        return R.layout.activity_drug_crop;
    }

}
