/*
 * Stand-in for com.zhihu.matisse.MimeType (the Matisse image picker library, served by no
 * registry here), with only the member the app calls: the set of still-image types a pick may
 * offer.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    BMP("image/bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    String getMimeTypeName() {
        return mimeTypeName;
    }

    public static Set<MimeType> ofSubImage() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }
}
