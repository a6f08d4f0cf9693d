/*
 * Tests the QR scanner screen by feeding it codes two ways: raw NV21 preview frames pushed through
 * the shadow camera's preview callback, and PNG files returned from the album picker. The camera
 * is read out of CaptureActivity's private field by reflection, because the shadow needs the
 * Camera instance to invoke callbacks and report the flash mode. Each path must end either with
 * the decoded text in the result under KEY_SCANN_RESULT, or with a toast and a cancelled result.
 * The splash screen test checks that a scanned code other than the expected one is refused.
 */
package com.landarix.daviky.ui.photo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.landarix.base.constant.ErrorCorrection;
import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.ui.main.SplashActivity;
import com.project.aimotech.scanner.activity.CaptureActivity;
import com.project.aimotech.scanner.util.QrcodeUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private static Camera camera(ScanActivity activity) throws Exception {
        // ScanActivity is a CaptureActivity, and getDeclaredField sees only the fields declared on
        // the class it is called on. So the field is looked up on CaptureActivity.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(activity);
    }

    /** An NV21 frame of the landscape sensor whose portrait view shows a QR code of text in its middle, or in its corner. */
    private static byte[] frameWithQr(Camera.Size size, String text, boolean centred) {
        Bitmap qr = QrcodeUtil.createQRCode(text, ErrorCorrection.M);
        int w = size.width, h = size.height, qw = qr.getWidth();
        // NV21 holds w*h luma bytes followed by half as many interleaved chroma bytes, hence
        // w*h*3/2. Only luma is drawn.
        byte[] frame = new byte[w * h * 3 / 2];
        // A luma value of 0xFF is white, so every byte not set below reads as light.
        Arrays.fill(frame, (byte) 0xFF);
        // The portrait view is h wide and w tall; its point (x, y) is sensor point (y, h - 1 - x).
        int left = centred ? (h - qw) / 2 : 0, top = centred ? (w - qr.getHeight()) / 2 : 0;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qw; x++) {
                // Every pixel of the generated bitmap that is not transparent counts as a dark
                // module.
                if (qr.getPixel(x, y) != Color.TRANSPARENT) {
                    // Portrait point (left + x, top + y) lands on sensor row h - 1 - left - x and
                    // column top + y, so the index is row * w + column.
                    frame[(h - 1 - left - x) * w + top + y] = 0;
                }
            }
        }
        return frame;
    }

    private static ScanActivity scan() {
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    @Test
    public void cameraFrameWithQrReturnsItsText() throws Exception {
        ScanActivity activity = scan();
        Camera camera = camera(activity);
        // Only the part within the crop view is read.
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera.getParameters().getPreviewSize(), "take 2 pills", false));
        assertFalse(activity.isFinishing());
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera.getParameters().getPreviewSize(), "take 2 pills", true));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("take 2 pills", shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.KEY_SCANN_RESULT));
    }

    @Test
    public void splashScanButtonOpensScanAndRefusesWrongCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.scanView).performClick();
        ShadowLooper.idleMainLooper();
        Intent scanIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // A result holding any text but the expected code must be refused: a toast, no finish, no
        // next screen and nothing saved under key_scan_qr_code.
        shadowOf(splash).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent().putExtra(ScanActivity.KEY_SCANN_RESULT, "some other code"));
        ShadowLooper.idleMainLooper();
        assertEquals(splash.getString(R.string.scan_correct_qr_code), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(splash).getString("key_scan_qr_code", null));
    }

    /** Picks file through the album button and returns the scan screen after the analysis. */
    private static ScanActivity pick(File file) {
        ScanActivity activity = scan();
        activity.findViewById(R.id.btn_album).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        // The selection comes back as a list of paths under Matisse's result extra, which is how
        // the album pick reaches the scanner.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(file.getPath()))));
        // Waits for finish, which the tests below expect both when a code is found and when none
        // is.
        TestSupport.waitFor(activity::isFinishing);
        return activity;
    }

    /** A white 400 x 400 PNG file with the code's dark modules, if any, from (100, 100). */
    private static File png(Bitmap qr) throws Exception {
        // Built with java.awt and ImageIO on the JVM rather than with Android bitmaps, so the file
        // comes from a separate encoder.
        BufferedImage page = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // A pixel is dark only inside the code's bounds, offset by 100. With qr null,
                // every pixel stays white.
                boolean dark = qr != null && x >= 100 && y >= 100 && x - 100 < qr.getWidth() && y - 100 < qr.getHeight()
                        && qr.getPixel(x - 100, y - 100) != Color.TRANSPARENT;
                page.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(page, "png", file);
        return file;
    }

    @Test
    public void pickedPhotoWithQrReturnsItsText() throws Exception {
        ScanActivity activity = pick(png(QrcodeUtil.createQRCode("morning dose", ErrorCorrection.H)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("morning dose", shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.KEY_SCANN_RESULT));
    }

    @Test
    public void pickedPhotoWithoutCodeToastsAndCloses() throws Exception {
        ScanActivity activity = pick(png(null));
        assertEquals(activity.getString(R.string.fail_to_recognize), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void flashBoxTogglesTorchAndMirrorsIt() throws Exception {
        ScanActivity activity = scan();
        CheckBox box = activity.findViewById(R.id.cb_flash_lamp);
        box.performClick();
        // getFlash is expected to read 1 with the torch on and 0 with it off. Each state is
        // matched by the check box and by the camera's flash mode.
        assertEquals(1, activity.getFlash());
        assertTrue(box.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        box.performClick();
        assertEquals(0, activity.getFlash());
        assertFalse(box.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
    }
}
