package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's command result (not the real SDK). The action tells the
 * subtype: 10009 a SetTagCmdMessage, 10006 a FeedbackCmdMessage.
 */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
