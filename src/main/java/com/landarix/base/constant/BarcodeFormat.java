/*
 * Integer codes for one-dimensional barcode formats; BarcodeUtil.encode switches on them and
 * treats UPC_A and any unknown code alike.
 */
package com.landarix.base.constant;

/**
 * 条形码格式
 */
public class BarcodeFormat {
    public static final int CODE_128 = 0;
    public static final int CODE_39 = 1;
    public static final int CODABAR = 2;
    public static final int EAN_8 = 3;
    public static final int EAN_13 = 4;
    public static final int UPC_A = 5;
}
