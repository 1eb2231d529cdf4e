package com.sh.sdk.shareinstall.business.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reads the Base64 text that the server and the links carry.
 */
public class StringCodec {

    /**
     * Base64 to UTF-8 text; input that is not Base64 comes back unchanged, null as "".
     */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // DEFAULT tolerates line breaks. Plain text that happens to be valid Base64 is decoded
            // too.
            return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static String normalize(String params) {
        return decode(params).trim();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
