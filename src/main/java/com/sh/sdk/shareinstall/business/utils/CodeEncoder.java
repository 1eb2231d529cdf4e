package com.sh.sdk.shareinstall.business.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, the inverse of StringCodec.decode.
 */
public class CodeEncoder {

    public static String encode(String text) {
        // NO_WRAP keeps line breaks out of the output.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
