package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's set-tag result (not the real SDK): action 10009. */
public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn, code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
