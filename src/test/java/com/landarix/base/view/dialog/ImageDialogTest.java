/*
 * Writes a 200x100 blue PNG to the cache dir, opens it in ImageDialog, and waits until the
 * GestureImageView holds a drawable 200 wide, since the test does not assume the image is set when
 * show returns. It then checks that a double tap zooms in and leaves the dialog open, while a
 * single tap closes it.
 */
package com.landarix.base.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.landarix.base.R;
import com.landarix.daviky.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDialogTest {

    @Test
    public void showsImageFileZoomableAndClosesOnTap() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File file = new File(activity.getCacheDir(), "pill.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageDialog dialog = new ImageDialog(activity);
        dialog.setImage(file.getPath());
        dialog.show();
        GestureImageView view = dialog.findViewById(R.id.gestureView);
        TestSupport.waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 200);

        float zoom = view.getController().getState().getZoom();
        // Two taps 100 ms apart at the centre form a double tap. The one-second idle lets the zoom
        // animation and the gesture timers run out before zoom and visibility are read.
        tap(view, 0);
        tap(view, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.getController().getState().getZoom() > zoom);
        assertTrue(dialog.isShowing());

        // A lone tap must close the dialog once the double-tap wait has passed, which the
        // one-second idle covers.
        tap(view, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    private static void tap(View view, long after) {
        long t = SystemClock.uptimeMillis() + after;
        // Down and up 50 ms apart at the view's centre make one tap; after shifts both events
        // forward in time.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
