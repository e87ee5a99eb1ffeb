package com.tencent.mm.sdk.constants;

/** Stand-in for the old WeChat SDK's version constants (not the real SDK). */
public final class Build {
    /** The lowest WeChat API level that can pay; the stand-in reports 0, below it. */
    public static final int PAY_SUPPORTED_SDK_INT = 1;

    private Build() {
    }
}
