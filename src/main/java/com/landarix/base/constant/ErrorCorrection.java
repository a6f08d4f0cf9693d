/*
 * Error-correction codes 1 to 4 that QrcodeUtil.createQRCode maps to ZXing levels.
 */
package com.landarix.base.constant;

/**
 * 纠错等级
 */
public class ErrorCorrection {
    public static final int L = 1;
    public static final int M = 2;
    public static final int Q = 3;
    public static final int H = 4;
}
