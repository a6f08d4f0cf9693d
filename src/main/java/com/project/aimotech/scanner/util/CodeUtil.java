/*
 * Decodes a barcode or QR code from an image file on an RxJava io thread and reports the text or a
 * failure through a callback. The latest analysis is held in one static Disposable, which
 * cancelAnalyze disposes and clears.
 */
package com.project.aimotech.scanner.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.king.zxing.util.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 识别二维码/条形码
 */
public class CodeUtil {
    /**
     * Holds only the most recent analysis; a second analyzeBitmap call overwrites it, and
     * cancelAnalyze then reaches only the newer one.
     */
    private static Disposable mDisposable;


    public interface AnalyzeCallback {
        /**
         * 成功
         */
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        /**
         * 失败
         */
        void onAnalyzeFailed();
    }

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final String LAYOUT_ID = "layout_id";
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";

    /**
     * 识别条形码图片
     */
    public static void analyzeBitmap(String path, AnalyzeCallback callback) {

        // Both callbacks run on the io scheduler's thread, not the main thread, and success always
        // passes a null bitmap.
        mDisposable = Observable.create(emitter -> {
                    String result = CodeUtils.parseCode(path);
                    // Once cancelAnalyze has disposed this analysis, neither callback is called.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // TextUtils.isEmpty treats both null and "" as a failed decode.
                    if (TextUtils.isEmpty(result)) {
                        callback.onAnalyzeFailed();
                    } else {
                        callback.onAnalyzeSuccess(null, result);
                    }

                })
                .subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * Clearing the field makes a second call a no-op.
     */
    public static void cancelAnalyze() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
