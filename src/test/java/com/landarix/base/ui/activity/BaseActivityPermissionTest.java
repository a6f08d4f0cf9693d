/*
 * Checks BaseActivity's permission flow with a minimal subclass that records each
 * onPermissionsGranted call. A first request goes to the system and reports nothing. The grant
 * result then reports the request code and the permissions. A repeat request for a permission
 * already held reports at once.
 */
package com.landarix.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.landarix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {

    /**
     * Any existing layout serves here; the test looks only at the granted list.
     */
    public static class AskingActivity extends BaseActivity {
        final List<String> granted = new ArrayList<>();

        @Override
        public int layoutId() {
            return R.layout.dialog_loading;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            granted.add(requestCode + " " + perms);
        }
    }

    @Test
    public void requestReachesOnPermissionsGrantedOnceGranted() {
        AskingActivity activity = Robolectric.setupActivity(AskingActivity.class);
        String[] perms = {Manifest.permission.CAMERA};
        activity.requestPermissions(7, perms, R.string.permission_camera);
        assertTrue(activity.granted.isEmpty());
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(perms);
        activity.onRequestPermissionsResult(7, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("7 [android.permission.CAMERA]"), activity.granted);

        // The permission is held by now, so request code 8 must reach onPermissionsGranted
        // directly, with no second onRequestPermissionsResult call.
        activity.requestPermissions(8, perms, R.string.permission_camera);
        assertEquals("8 [android.permission.CAMERA]", activity.granted.get(1));
    }
}
