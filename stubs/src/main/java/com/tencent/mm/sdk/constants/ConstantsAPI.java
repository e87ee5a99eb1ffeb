package com.tencent.mm.sdk.constants;

/** Stand-in for the old WeChat SDK's command types (not the real SDK). */
public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
