/*
 * Wraps android.util.Log behind one switch, DEBUG, which setDebug sets and which every verbose,
 * debug and info call reads at call time. The one-argument overloads log under the shared tag.
 */
package com.app.util;

import android.util.Log;

/**
 * 日志工具: debug and info lines are written only in debug mode, warnings and errors always.
 */
public class LogUtil {

    private static final String TAG = "app";

    /**
     * Public and mutable, so other code may also flip it directly; it starts false, so nothing
     * below warn is logged until setDebug(true).
     */
    public static boolean DEBUG = false;

    public static void setDebug(boolean on) {
        DEBUG = on;
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
