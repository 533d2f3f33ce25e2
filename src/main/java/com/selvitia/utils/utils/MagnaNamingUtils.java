/*
 * Checks and enforces the 16-byte UTF-8 limit on device names. isMaxLength reports when the limit
 * is reached, and convertToDeviceString shortens a name one code point at a time until it fits.
 */
package com.selvitia.utils.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class MagnaNamingUtils {

    public static final int MAX_MAGNA_NAME_LENGTH = 16;

    // encoding
    private static final String CHARSET_NAME = "UTF-8";

    // maximum name length in bytes
    private static final int MAX_MAGNA_NAME_LENGTH_IN_BYTES = 16;

    public static boolean isMaxLength(String string) {
        try {
            byte[] bytes = string.getBytes(CHARSET_NAME);
            int lenBytes = bytes.length;
            // Also true at exactly 16 bytes, when no further byte would fit.
            if (lenBytes >= MAX_MAGNA_NAME_LENGTH_IN_BYTES) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String convertToDeviceString(String original) {

        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(original)) return original;

        try {
            byte[] bytes = original.getBytes(CHARSET_NAME);

            int lenBytes = bytes.length;
            // For example, seventeen ASCII letters lose one letter. offsetByCodePoints keeps
            // surrogate pairs whole, and each recursion removes one code point.
            if (lenBytes <= MAX_MAGNA_NAME_LENGTH_IN_BYTES) {
                return original;
            }

            // drop the last character until the name fits
            return convertToDeviceString(original.substring(0, original.offsetByCodePoints(original.length(), -1)));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
