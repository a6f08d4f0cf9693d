/*
 * Renders text as a QR code bitmap with ZXing and passes QR image decoding on to CodeUtil.
 * createQRCode maps an ErrorCorrection code to a ZXing level, encodes with UTF-8 and no margin at
 * a requested 177 by 177 size, and paints set modules black on a transparent ARGB_8888 bitmap.
 * analyzeBitmap wraps the caller's callback so that a null callback is tolerated.
 */
package com.project.aimotech.scanner.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.landarix.base.constant.ErrorCorrection;

import java.util.Hashtable;
import java.util.Map;

/*
 * 二维码功能
 * 1、对于字符串生成二维码
 * 2、解析本地图片二维码
 */
public class QrcodeUtil {
    /**
     * 二维码图片大小
     */
    private static final int QR_CODE_SIZE = 177;


    /**
     * 根据字符串创建二维码图片
     */
    public static Bitmap createQRCode(String content, int errorCorrection) {

        // Any failure, such as content too long for the chosen level, is caught and yields null.
        try {
            // 配置参数
            Map<EncodeHintType, Object> hints = new Hashtable<>();
            //字符编码格式
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            //纠错等级（L 7%、M 15%、Q 25%、H 30%）
            switch (errorCorrection) {
                case ErrorCorrection.L:
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                    break;
                case ErrorCorrection.M:
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                    break;
                case ErrorCorrection.Q:
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                    break;
                // Code 4 (H) and every value outside 1 to 3 give level H.
                default:
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    break;
            }
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 0);

            // 生成二维矩阵
            BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    QR_CODE_SIZE, QR_CODE_SIZE, hints);
            // 矩阵宽度
            int width = encode.getWidth();
            // 矩阵高度
            int height = encode.getHeight();
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            // Width and height are read from the matrix, since ZXing may return one larger than
            // requested. The index is row-major to match setPixels with stride width: with width
            // 177, pixel (2, 1) goes to index 179.
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (encode.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        // Unset modules are transparent, so whatever lies behind the bitmap shows
                        // through.
                        pixels[y * width + x] = Color.TRANSPARENT;
                    }
                }
            }
            // 创建Bitmap对象
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 添加像素数组
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Same shape as CodeUtil.AnalyzeCallback, so results are forwarded unchanged.
     */
    public interface AnalyzeBitmapCallbackInterface {
        /**
         * 成功
         */
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        /**
         * 失败
         */
        void onAnalyzeFailed();

    }

    /**
     * 识别二维码图片
     */
    public static void analyzeBitmap(String path, AnalyzeBitmapCallbackInterface callback) {
        // The wrapped callbacks run on CodeUtil's io thread, and success passes a null bitmap.
        CodeUtil.analyzeBitmap(path, new CodeUtil.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                // Checked on each call, so a null callback simply drops the result.
                if (callback != null) {
                    callback.onAnalyzeSuccess(mBitmap, result);
                }
            }

            @Override
            public void onAnalyzeFailed() {
                if (callback != null) {
                    callback.onAnalyzeFailed();
                }
            }
        });
    }
}
