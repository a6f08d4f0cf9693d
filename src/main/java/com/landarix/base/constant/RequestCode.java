/*
 * Integer request codes that result and permission callbacks can compare by value. Codes 1 to 9
 * and 16 to 19 are each distinct, so a single switch can tell these requests apart.
 */
package com.landarix.base.constant;

public class RequestCode {
    public static final int REQUEST_CODE_IMAGE_PICKER = 1;
    public static final int REQUEST_CODE_ICON_PICKER = 2;
    public static final int REQUEST_CODE_TYPEFACE_PICKER = 3;
    public static final int REQUEST_CODE_SCANNER = 4;
    public static final int REQUEST_CODE_LABEL_PROPERTY = 5;
    public static final int REQUEST_CODE_LABEL_PRINT = 6;
    public static final int REQUEST_CODE_EXCEL = 7;
    public static final int REQUEST_CODE_OCR = 8;
    public static final int REQUEST_CODE_AUTO_POWER = 9;
    public static final int REQUEST_CODE_OCR_EDITOR = 17;
    public static final int REQUEST_CODE_ASR_EDITOR = 18;
    public static final int REQUEST_CODE_BIND_EXCEL = 19;
    public static final int REQUEST_CODE_BLUETOOTH = 16;
    /**
     * The permission codes are written in hex and all exceed 25000, so they can never equal the
     * small sequential codes above.
     */
    public static final int REQUEST_CODE_PERMISSION_WRITE = 0x006A01;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 0x006402;
    public static final int REQUEST_CODE_PERMISSION_CAMERA_OCR = 0x006403;
    public static final int REQUEST_CODE_PERMISSION_LOCAL = 0x006404;
    public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 0x006405;
}
