package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's request base class (not the real SDK). */
public abstract class BaseReq {

    /** The command type, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();

    /** True when the request carries what it needs. */
    public abstract boolean checkArgs();
}
