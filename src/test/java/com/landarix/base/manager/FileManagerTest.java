/*
 * Checks FileManager's note, temp-image, Base64 and APK-path helpers against real files under
 * Robolectric. Native graphics mode makes bitmaps really encode and decode as PNG. The first test
 * writes each kind of file, reads it back through the matching path getter, compares contents,
 * then clears the temp files. The second test only compares paths.
 */
package com.landarix.base.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerTest {

    @Test
    public void writesAndReadsNoteTempPngAndBase64Image() throws Exception {
        // The note is created before it is saved. saveNote must then report true, and the file
        // must hold the exact JSON text.
        FileManager.createNote(3);
        assertEquals(true, FileManager.saveNote(3, "{\"a\":1}", null));
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(FileManager.getNoteFile(3).toPath())));

        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertEquals(true, FileManager.saveTempFile(11, bitmap));
        // Reading back one pixel and the height checks that the 4x3 red bitmap was stored whole
        // and still decodes, not merely that a file exists.
        Bitmap read = BitmapFactory.decodeStream(new FileInputStream(FileManager.getTempPicPath(11)));
        assertEquals(Color.RED, read.getPixel(2, 1));
        assertEquals(3, read.getHeight());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File base64 = FileManager.createBase64ImgFile(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertNotNull(base64);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(base64.toPath()));

        // The bitmap saved here and the earlier temp picture 11 must both be gone after
        // clearTempFile, so one call is expected to remove both kinds.
        String saved = FileManager.saveTempBitmap(12, bitmap);
        FileManager.clearTempFile();
        assertFalse(new File(saved).exists());
        assertFalse(new File(FileManager.getTempPicPath(11)).exists());
    }

    @Test
    public void apkFileIsNamedByItsTimestampInTheApkFolder() {
        assertEquals(new File(FileManager.getApkDir(), "1700000000000.apk"), FileManager.getApkFile(1700000000000L));
    }
}
