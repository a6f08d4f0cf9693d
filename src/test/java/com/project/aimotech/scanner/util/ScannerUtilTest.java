/*
 * Decodes the output of BarcodeUtil and QrcodeUtil with ZXing readers. 1D encodings are read back
 * as a single scan row, and refused content must give null. The cleaning helpers and the check
 * digit are checked against fixed values, and QR codes at each error-correction level must decode
 * to their text and level. Cancelling an analysis must suppress its callback.
 */
package com.project.aimotech.scanner.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.landarix.base.constant.BarcodeFormat;
import com.landarix.base.constant.ErrorCorrection;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerUtilTest {

    /** Reads the modules back as one scan line with quiet zones. */
    private static String read(OneDReader reader, boolean[] modules) throws Exception {
        // Twenty empty modules on each side act as quiet zones, which the 1D readers need in order
        // to find the start and end patterns.
        BitArray row = new BitArray(modules.length + 40);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                row.set(i + 20);
            }
        }
        return reader.decodeRow(0, row, null).getText();
    }

    @Test
    public void encodeGivesReadableBarsForEachFormat() throws Exception {
        assertEquals("HELLO-128", read(new Code128Reader(), BarcodeUtil.encode("HELLO-128", BarcodeFormat.CODE_128)));
        assertEquals("ABC-39", read(new Code39Reader(), BarcodeUtil.encode("ABC-39", BarcodeFormat.CODE_39)));
        assertEquals("123456", read(new CodaBarReader(), BarcodeUtil.encode("123456", BarcodeFormat.CODABAR)));
        // Each reader returns the digits with a check digit appended: 7 digits become 8 for EAN-8,
        // 12 become 13 for EAN-13 and 11 become 12 for UPC-A, matching the getVeriCode values
        // asserted below.
        assertEquals("12345670", read(new EAN8Reader(), BarcodeUtil.encode("1234567", BarcodeFormat.EAN_8)));
        assertEquals("1234567890128", read(new EAN13Reader(), BarcodeUtil.encode("123456789012", BarcodeFormat.EAN_13)));
        assertEquals("123456789012", read(new UPCAReader(), BarcodeUtil.encode("12345678901", BarcodeFormat.UPC_A)));
    }

    @Test
    public void encodeReturnsNullForRefusedContent() {
        // A letter among EAN digits, letters for Codabar and only three digits for EAN-8 are all
        // refused.
        assertNull(BarcodeUtil.encode("12345678901A", BarcodeFormat.EAN_13));
        assertNull(BarcodeUtil.encode("HELLO", BarcodeFormat.CODABAR));
        assertNull(BarcodeUtil.encode("123", BarcodeFormat.EAN_8));
    }

    @Test
    public void cleanersAndCheckDigit() {
        // As the expectations show, Code 39 cleaning upper-cases letters and turns '#' into '0'.
        // Codabar cleaning turns letters into '0' and keeps '/'.
        assertEquals("AB0C-1", BarcodeUtil.toCode39("ab#c-1"));
        assertEquals("1200/", BarcodeUtil.toCodabar("12ax/"));
        // For EAN, a non-digit becomes '0' and the text is padded with '0' or cut to the given
        // length.
        assertEquals("12000", BarcodeUtil.toEAN("12a", 5));
        assertEquals("1234", BarcodeUtil.toEAN("123456", 4));
        // Standard EAN/UPC weighting. For "123456789012", the digits 1,3,5,7,9,1 sum to 26 and
        // 3×(2+4+6+8+0+2)=66, so 92 needs 8 to reach 100. For "1234567", 3×(1+3+5+7)+(2+4+6)=60
        // gives 0. For "12345678901", 3×26+20=98 gives 2.
        assertEquals(0, BarcodeUtil.getVeriCode("1234567"));
        assertEquals(8, BarcodeUtil.getVeriCode("123456789012"));
        assertEquals(2, BarcodeUtil.getVeriCode("12345678901"));
        // Any non-digit makes the check digit -1.
        assertEquals(-1, BarcodeUtil.getVeriCode("12a4"));
    }

    @Test
    public void qrCodeAtEachLevelDecodesToItsTextAndLevel() throws Exception {
        int[] levels = {ErrorCorrection.L, ErrorCorrection.M, ErrorCorrection.Q, ErrorCorrection.H};
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            Bitmap qr = QrcodeUtil.createQRCode("pill box " + i, levels[i]);
            // pad adds a 20-pixel white margin on every side to act as the quiet zone; size is the
            // padded page width.
            int w = qr.getWidth(), h = qr.getHeight(), pad = 20, size = w + 2 * pad;
            int[] pixels = new int[w * h];
            qr.getPixels(pixels, 0, w, 0, 0, w, h);
            // Transparent modules lie on a white page.
            int[] page = new int[size * (h + 2 * pad)];
            Arrays.fill(page, 0xFFFFFFFF);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Fully transparent pixels (value 0) would otherwise read as black, so they
                    // are drawn as white.
                    page[(y + pad) * size + x + pad] = pixels[y * w + x] == 0 ? 0xFFFFFFFF : pixels[y * w + x];
                }
            }
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(size, h + 2 * pad, page))));
            assertEquals("pill box " + i, result.getText());
            // ZXing reports the level it decoded as its letter name, which is compared in order
            // after the loop.
            names[i] = (String) result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        }
        assertArrayEquals(new String[]{"L", "M", "Q", "H"}, names);
    }

    @Test
    public void analysisCancelledWhileDecodingCallsNothingBack() throws Exception {
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        // A plain 40×40 black image with no code in it, so decoding fails.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", blank);
        List<String> got = new ArrayList<>();
        QrcodeUtil.AnalyzeBitmapCallbackInterface callback = new QrcodeUtil.AnalyzeBitmapCallbackInterface() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                got.add(result);
            }

            @Override
            public void onAnalyzeFailed() {
                got.add("failed");
            }
        };
        List<Runnable> io = new ArrayList<>();
        // The IO scheduler only collects tasks, so each analysis's background work runs just when
        // the test removes and runs it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            QrcodeUtil.analyzeBitmap(blank.getPath(), callback);
            // The first analysis runs to completion and reports "failed".
            io.remove(0).run();
            // The second analysis is cancelled as its decoding starts.
            RxJavaPlugins.setScheduleHandler(run -> () -> {
                CodeUtil.cancelAnalyze();
                run.run();
            });
            QrcodeUtil.analyzeBitmap(blank.getPath(), callback);
            io.remove(0).run();
        } finally {
            // Restores the default RxJava hooks so that other tests are not affected.
            RxJavaPlugins.reset();
        }
        // Only the first, uncancelled analysis may have called back.
        assertEquals(List.of("failed"), got);
    }
}
