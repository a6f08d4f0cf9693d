/*
 * Camera screen built on the library's CameraActivity. After a photo is taken it sends the photo
 * to DrugCropActivity and passes a successful crop result back to its own caller. The start
 * methods set the inherited static options before each launch. The second overload adds an image
 * position that travels to the crop screen and back in the result.
 */
package com.landarix.daviky.ui.photo;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.camera.CameraActivity;

public class DrugCameraActivity extends CameraActivity {

    /**
     * Private request code that identifies the crop screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CROP = 101;

    public static void start(Activity act, int requestCode) {
        // These options are static in the parent class, so each launch sets them again to keep
        // values from an earlier launch from carrying over.
        mClass = null;
        mIsShowLine = false;
        mIsSwitch = false;
        mIsConfirm = true;
        Intent i = new Intent(act, DrugCameraActivity.class);
        act.startActivityForResult(i, requestCode);
    }

    public static void start(Activity act, int requestCode, int position) {
        mClass = null;
        mIsShowLine = false;
        mIsSwitch = false;
        mIsConfirm = true;
        Intent i = new Intent(act, DrugCameraActivity.class);
        i.putExtra("key_image_position", position);
        act.startActivityForResult(i, requestCode);
    }

    @Override
    protected void startNext() {
        // Yields -1 when the screen was opened through the overload without a position, and the
        // crop screen returns that value unchanged.
        int position = getIntent().getIntExtra("key_image_position", -1);
        DrugCropActivity.start(this, mPhotoPath, REQUEST_CODE_CROP, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop closes the camera, forwarding the crop's intent with its path and
        // position. A cancelled crop leaves the camera open.
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
