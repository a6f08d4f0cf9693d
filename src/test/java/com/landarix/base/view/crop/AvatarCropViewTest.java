/*
 * Lays an AvatarCropView out at 300x400 inside a FrameLayout and idles the main looper so it
 * measures and fits its image. It then checks that getCroppedImage returns exactly the selected
 * square. It also checks that an image too small to fill that square is scaled up around the
 * view's centre. Native graphics mode is needed so drawn pixels can be read back.
 */
package com.landarix.base.view.crop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarCropViewTest {

    @Test
    public void returns300SquareCropOfSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Red above the selected square (rows 50-350 of a 300x400 view), blue below, green inside.
        Bitmap image = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 300, 50, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 350, 300, 400, paint);
        // Image and view are the same size, so the image sits unscaled. The 300-wide square,
        // centred vertically, spans rows (400 - 300) / 2 = 50 to 350, which is all green.
        AvatarCropView view = new AvatarCropView(activity);
        view.setImageBitmap(image);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        Bitmap crop = view.getCroppedImage();
        assertEquals(300, crop.getWidth());
        assertEquals(300, crop.getHeight());
        // The points lie just inside the crop's top and left edges, at its centre, and near its
        // bottom-right corner, where a square shifted up or down would pick up red or blue. The
        // hex string in the message shows the wrong colour on failure.
        for (int[] p : new int[][]{{150, 1}, {1, 150}, {150, 150}, {298, 298}}) {
            assertEquals(Integer.toHexString(crop.getPixel(p[0], p[1])), Color.GREEN, crop.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void smallImageIsEnlargedAboutTheViewCentre() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AvatarCropView view = new AvatarCropView(activity);
        // Fitted into 300x400, the 200x100 image has scale 1.5, too small for its 100px side to span the selection.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        // The image centre (100, 50), mapped through the view's matrix, must land within half a
        // pixel of the view centre (150, 200).
        assertEquals(150, m[Matrix.MTRANS_X] + 100 * m[Matrix.MSCALE_X], 0.5f);
        assertEquals(200, m[Matrix.MTRANS_Y] + 50 * m[Matrix.MSCALE_Y], 0.5f);
    }
}
