/*
 * Provides two fixed request codes, 777 and 778, for download requests; the class cannot be
 * instantiated.
 */
package com.landarix.daviky.util;

/**
 * Helpers used for permissions handling
 */
public final class PermissionHelper {

    public static final int DOWNLOAD_DIALOG_REQUEST_CODE = 777;
    public static final int DOWNLOAD_REQUEST_CODE = 778;

    private PermissionHelper() {
    }
}
