/*
 * Global mutable debug switches, read and written statically, both off initially.
 */
package com.app.helper;

/**
 * 调试标志
 *
 */
public class DebugFlags {

    public static boolean enabled = false;

    /** 网络设置对话框是否正在显示 */
    public static boolean dialogShowing = false;
}
