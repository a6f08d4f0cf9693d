/*
 * Runs CameraActivity under Robolectric. The tests cover the flash checkbox against the camera's
 * flash mode and facing, taking and retaking a photo, and the back key. They also cover a
 * permission result reaching an activity recreated from saved state, and the dialog shown when
 * permission is denied. PERMS is shared with DrugPhotoTest.
 */
package com.zhihu.matisse.camera;

import static com.landarix.daviky.ui.photo.DrugPhotoTest.PERMS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.cameraview.CameraView;
import com.landarix.daviky.TestSupport;
import com.zhihu.matisse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // setIsConfirm is static, so the value set here holds for every activity built later in
        // the test.
        CameraActivity.setIsConfirm(true);
    }

    @Test
    public void flashBoxAndRetake() {
        // Permissions are granted before setup, so the camera is already open once setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cv = cam.findViewById(R.id.cv);
        CheckBox flash = cam.findViewById(R.id.cb_flash_lamp);
        assertTrue(cv.isCameraOpened());
        flash.performClick();
        assertTrue(flash.isChecked() && cv.getFlash() == CameraView.FLASH_TORCH);
        flash.performClick();
        assertFalse(flash.isChecked() || cv.getFlash() != CameraView.FLASH_OFF);
        // With the front camera, a click must leave the box unchecked and the flash off.
        cv.setFacing(CameraView.FACING_FRONT);
        flash.performClick();
        assertFalse(flash.isChecked() || cv.getFlash() != CameraView.FLASH_OFF);

        cam.findViewById(R.id.btn_tack).performClick();
        // The result buttons appear only after the picture callback has run, so the test polls
        // instead of asserting at once.
        TestSupport.waitFor(() -> cam.findViewById(R.id.tv_use_pictures).getVisibility() == View.VISIBLE);
        cam.findViewById(R.id.tv_rephotograph).performClick();
        // Retaking hides the result buttons, the photo and the bottom bar, and shows the shutter
        // button again.
        for (int id : new int[]{R.id.tv_use_pictures, R.id.tv_rephotograph, R.id.iv_result, R.id.v_bottom_bar_bg}) {
            assertEquals(View.GONE, cam.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, cam.findViewById(R.id.btn_tack).getVisibility());

        // Back from the shown photo goes back to taking one, and from there closes.
        cam.findViewById(R.id.btn_tack).performClick();
        TestSupport.waitFor(() -> cam.findViewById(R.id.tv_use_pictures).getVisibility() == View.VISIBLE);
        // The first back press only leaves the shown photo; the second one finishes the activity.
        cam.onBackPressed();
        assertEquals(View.GONE, cam.findViewById(R.id.tv_use_pictures).getVisibility());
        assertFalse(cam.isFinishing());
        cam.onBackPressed();
        assertTrue(cam.isFinishing());
    }

    @Test
    public void grantAfterRecreationDuringPromptStartsCamera() {
        Bundle state = new Bundle();
        // The first instance goes through pause, save and destroy, so its state ends up in the
        // bundle.
        Robolectric.buildActivity(CameraActivity.class).setup().pause().saveInstanceState(state).stop().destroy();
        // The result reaches the new screen before it resumes.
        ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class).create(state).start();
        CameraActivity cam = again.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // 0 is PERMISSION_GRANTED for each of the three permissions.
        cam.onRequestPermissionsResult(cam.REQUEST_CODE_CAMERA_PERMISSION, PERMS, new int[]{0, 0, 0});
        assertTrue(((CameraView) cam.findViewById(R.id.cv)).isCameraOpened());
    }

    @Test
    public void deniedCameraShowsDenyDialogWhoseCancelCloses() {
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // -1 is PERMISSION_DENIED; idling the looper lets the deny dialog appear before it is
        // looked up.
        cam.onRequestPermissionsResult(cam.REQUEST_CODE_CAMERA_PERMISSION, PERMS, new int[]{-1, -1, -1});
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(cam.isFinishing());
        // The dialog's negative button must finish the activity, which was still open while the
        // dialog showed.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertTrue(cam.isFinishing());
    }
}
