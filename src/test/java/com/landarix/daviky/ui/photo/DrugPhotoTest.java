/*
 * Runs the medicine photo flow end to end across several Robolectric activities.
 * ReminderActivity's image selector starts either the camera screen or the gallery picker; both
 * hand off to DrugCropActivity, and the cropped file's path comes back into the chosen medicine
 * row. Robolectric does not deliver results between activities by itself. So each step reads the
 * started intent with getNextStartedActivityForResult, builds the next activity from it and passes
 * the result back with receiveResult, innermost first. Native graphics mode lets bitmaps really be
 * decoded, cropped and written.
 */
package com.landarix.daviky.ui.photo;

import static com.landarix.daviky.ui.date.reminder.ReminderActivityTest.click;
import static com.landarix.daviky.ui.date.reminder.ReminderActivityTest.edit;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.ui.date.adapter.MedicationAdapter;
import com.landarix.daviky.ui.date.reminder.ReminderActivity;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrugPhotoTest {

    public static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Opens the image selector of a's row and chooses option; returns the screen a started. */
    static IntentForResult choose(ReminderActivity a, int row, int option) {
        // As the two tests use them, option 0 of the selector leads to the camera screen and
        // option 1 to the gallery picker.
        click(a, R.id.medicationRecyclerView, row, R.id.imagePathView);
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(com.landarix.base.R.id.rv_option);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Runs the crop screen caller started to its Confirm, hands its result back and returns the file: a 300x300 PNG. */
    static String crop(Activity caller) throws Exception {
        IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        DrugCropActivity c = Robolectric.buildActivity(DrugCropActivity.class, next.intent).setup().get();
        // The crop screen loads its image asynchronously, so Confirm is pressed only after the
        // crop view shows the image.
        TestSupport.waitFor(() -> ((ImageView) c.findViewById(R.id.acv)).getDrawable() != null);
        c.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(c::isFinishing);
        // The crop result goes back to the caller, which is the camera screen or the gallery
        // picker, not ReminderActivity.
        shadowOf(caller).receiveResult(next.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        String path = shadowOf(c).getResultIntent().getStringExtra("key_image_path");
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
        // ByteBuffer reads big-endian ints, which is how PNG stores them. The int at 0 is the
        // start of the PNG signature, and 16 and 20 hold the IHDR width and height. The file must
        // therefore be a 300 by 300 PNG whatever the source size.
        assertEquals(Arrays.asList(0x89504E47, 300, 300), Arrays.asList(png.getInt(0), png.getInt(16), png.getInt(20)));
        return path;
    }

    static String rowImage(ReminderActivity a, int row) {
        return ((MedicationAdapter) ((RecyclerView) a.findViewById(R.id.medicationRecyclerView)).getAdapter()).getData().get(row).getImagePath();
    }

    /** Whether the word over button shows: a label of that text with the button's bounds. */
    static boolean wordShows(Activity a, String word, int button) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        View label = found.get(0), b = a.findViewById(button);
        // getLeft and the other three are relative to the parent, so equality means the label
        // covers the button's box. A zero width counts as not shown.
        return label.getWidth() > 0 && Arrays.asList(label.getLeft(), label.getTop(), label.getRight(), label.getBottom())
                .equals(Arrays.asList(b.getLeft(), b.getTop(), b.getRight(), b.getBottom()));
    }

    @Test
    public void cameraPictureIsCroppedIntoTheRow() throws Exception {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        IntentForResult camera = choose(a, 0, 0);
        DrugCameraActivity cam = Robolectric.buildActivity(DrugCameraActivity.class, camera.intent).setup().get();
        // The camera screen must ask for the camera permission on start. Robolectric only records
        // the request, so it is answered by hand below.
        assertTrue(Arrays.asList(shadowOf(cam).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(cam.getApplication()).grantPermissions(PERMS);
        // new int[3] holds three zeros, which is PERMISSION_GRANTED for each of the three
        // permissions, under request code 1.
        cam.onRequestPermissionsResult(1, PERMS, new int[3]);
        // Before a shot, the Close and Shoot labels sit over their buttons and the Album and
        // Switch labels do not.
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(wordShows(cam, "Close", R.id.btn_close),
                wordShows(cam, "Shoot", R.id.btn_tack), wordShows(cam, "Album", R.id.btn_photo_album), wordShows(cam, "Switch", R.id.btn_switch)));
        cam.findViewById(R.id.btn_tack).performClick();
        TestSupport.waitFor(() -> cam.findViewById(R.id.tv_use_pictures).getVisibility() == View.VISIBLE);
        assertFalse(wordShows(cam, "Shoot", R.id.btn_tack));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.iv_result).getVisibility());
        cam.findViewById(R.id.tv_use_pictures).performClick();
        String path = crop(cam);
        assertTrue(cam.isFinishing());
        shadowOf(a).receiveResult(camera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        assertEquals(path, rowImage(a, 0));
    }

    @Test
    public void galleryPictureIsCroppedIntoTheSameRowAndReplacesTheOld() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // picked is 400 by 600, so the 300 by 300 check in crop shows a real crop. old is an empty
        // file that must be deleted once it is replaced.
        File old = new File(app.getCacheDir(), "old.png"), picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(old.createNewFile());
        MedicineInfo second = new MedicineInfo();
        second.setImagePath(old.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ReminderActivity a = edit(7, "8:0:0", Arrays.asList(new MedicineInfo(), second), 1);
        // The edited reminder's rows load asynchronously, and row 1 must show the old path before
        // it is replaced.
        TestSupport.waitFor(() -> old.getPath().equals(rowImage(a, 1)));

        IntentForResult gallery = choose(a, 1, 1);
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, gallery.intent).setup().get();
        // The picker first hands off to the system content chooser. Its result is faked with the
        // picked file's Uri.
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = crop(picker);
        shadowOf(a).receiveResult(gallery.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(path, rowImage(a, 1));
        assertNull(rowImage(a, 0));
        assertFalse(old.exists());
    }
}
