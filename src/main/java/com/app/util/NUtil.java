package com.app.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a setting's value before it is handed out (AppController.getEncodedSetting).
 */
public class NUtil {

    /** Base64 of the value's UTF-8 bytes, on one line; null stays null. */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
