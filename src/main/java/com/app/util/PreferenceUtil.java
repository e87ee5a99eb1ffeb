/*
 * Reads and writes boolean flags in the private preferences file named "preference", through one
 * lazily created shared instance.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.AppState;

/**
 * 本地标记 (e.g. "shortcut" made, "is_has_student"), kept in the preferences file "preference".
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    public static PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    /**
     * Fetches the preferences on every call from AppState's context instead of caching them.
     */
    private SharedPreferences prefs() {
        return AppState.getInstance().getContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key never written reads as false.
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously before returning, so a getBoolean right after sees the
        // value.
        prefs().edit().putBoolean(key, value).commit();
    }
}
