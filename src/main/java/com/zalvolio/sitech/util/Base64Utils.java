/*
 * Wraps Android Base64 with the DEFAULT flag, which breaks encoded output into lines; both
 * encoders strip those newlines so the result is a single line.
 */
package com.zalvolio.sitech.util;

import android.util.Base64;

public class Base64Utils {
    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    public static String encodeBytes(byte[] source) {
        String encoded = Base64.encodeToString(source, Base64.DEFAULT);
        encoded = encoded.replaceAll("\n", "");
        return encoded;
    }

    public static String encodeString(String source) {
        // getBytes() here uses the platform default charset.
        String encoded = Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
        encoded = encoded.replaceAll("\n", "");
        return encoded;
    }
}
