/*
 * Encodes text as one-dimensional barcode patterns with ZXing writers, and rewrites input to fit
 * each format's character set. encode picks a writer by BarcodeFormat code and returns the module
 * pattern, or null when the writer rejects the content. toCode39, toCodabar and toEAN replace
 * disallowed characters with '0'; toEAN also pads or cuts the text to a fixed length. getVeriCode
 * computes an EAN/UPC-style check digit.
 */
package com.project.aimotech.scanner.util;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.landarix.base.constant.BarcodeFormat;

public class BarcodeUtil {
    /**
     * Returns ZXing's module array, one element per module with true for a bar, or null when the
     * writer rejects the content's length or characters.
     */
    public static boolean[] encode(String content, int format) {
        try {
            switch (format) {
                case BarcodeFormat.CODE_128:
                    return new Code128Writer().encode(content);
                case BarcodeFormat.CODE_39:
                    return new Code39Writer().encode(content);
                case BarcodeFormat.CODABAR:
                    // Adds start and stop characters A, so "123" is encoded as "A123A"; toCodabar
                    // output therefore carries no letters of its own.
                    return new CodaBarWriter().encode("A" + content + "A");
                case BarcodeFormat.EAN_8:
                    return new EAN8Writer().encode(content);
                case BarcodeFormat.EAN_13:
                    return new EAN13Writer().encode(content);
                // A leading 0 turns a 12-digit UPC-A value into 13-digit EAN-13 form. Any
                // unrecognised format code also lands in this branch.
                case BarcodeFormat.UPC_A:
                default:
                    return new EAN13Writer().encode("0" + content);
            }
        } catch (IllegalArgumentException ignore) {
        }
        return null;
    }

    /**
     * Uppercases the input and then replaces characters outside Code 39's set, so "ab_c" becomes
     * "AB0C".
     */
    public static String toCode39(String content) {
        String format = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
        return validCotent(content, format);
    }

    /**
     * Digits and the symbols / : . + - $ are kept and letters are replaced, so "12a" becomes
     * "120".
     */
    public static String toCodabar(String content) {
        String format = "0123456789/:.+-$";
        return validCotent(content, format);
    }

    /**
     * Pads with '0' to len, cuts to len, then replaces non-digits: "12a" with len 8 becomes
     * "12a00000" and then "12000000".
     */
    public static String toEAN(String content, int len) {
        StringBuilder bf = new StringBuilder(content);
        while (bf.length() < len) {
            bf.append(0);
        }
        return toDigit(bf.substring(0, len));
    }

    /**
     * 校验码算法：
     * 1.将奇数位上的数字从左至右相加。
     * 2.将偶数位上的数字从左至右相加，再承以3。
     * 3.将所得2个值相加。
     * 4.检查是否能被10整除。
     * 5.若相加之和已能被10整除，校验码为0；若不能，以10除之，所得之余数再用10减，之差即作为校验位。
     */
    public static int getVeriCode(String content) {
        // The appended '0' stands in for the check digit, so after reversal it sits at index 0 and
        // the body digits next to it get weight 3. For "1234567", reversal gives "07654321", the
        // weighted positions sum to 16 and the others to 12, and 48 plus 12 is 60, so the check
        // digit is 0. For "123" the sums are 4 and 2, giving 14 and check digit 6. Any non-digit
        // returns -1, and an empty input returns 0.
        content += "0";
        String reversed = "";
        for (int i = 0; i < content.length(); i++) {
            reversed += content.charAt(content.length() - i - 1);
        }
        int evenSum = 0;
        int oddSum = 0;
        for (int i = 0; i < reversed.length(); i++) {
            if ((i + 1) % 2 == 0) {
                try {
                    evenSum = evenSum + Integer.parseInt(String.valueOf(reversed.charAt(i)));
                } catch (Exception e) {
                    return -1;
                }
            } else {
                try {
                    oddSum = oddSum + Integer.parseInt(String.valueOf(reversed.charAt(i)));
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        // A sum already divisible by 10 keeps 0; any other remainder r becomes 10 - r.
        int res = (evenSum * 3 + oddSum) % 10;
        if (res != 0) {
            res = 10 - res;
        }
        return res;
    }

    /**
     * Swaps characters one for one, so the length never changes.
     */
    private static String toDigit(String value) {
        StringBuilder bf = new StringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                bf.replace(i, i + 1, "0");
            }
        }
        return bf.toString();
    }

    private static String validCotent(String content, String format) {
        // Uppercasing before the check lets lowercase letters pass as their uppercase forms; each
        // rejected character is replaced by exactly one '0'.
        String value = content.toUpperCase();
        StringBuilder bf = new StringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            if (format.indexOf(value.charAt(i)) < 0) {
                bf.replace(i, i + 1, "0");
            }
        }
        return bf.toString();
    }
}
