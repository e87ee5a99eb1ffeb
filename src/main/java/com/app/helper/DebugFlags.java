package com.app.helper;

/**
 * 调试标志
 *
 */
public class DebugFlags {

    public static boolean enabled = false;
}
