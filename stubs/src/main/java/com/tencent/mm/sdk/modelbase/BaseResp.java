package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response (not the real SDK): the command type and an error
 * code (0 success, -1 failure, -2 cancelled by the user).
 */
public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
