/*
 * Carries the title, text and link to share, plus a target string. The is* checks compare target
 * with the four constants, so a null or unknown target makes all of them false.
 */
package com.app.model;

/**
 * 分享的内容和目标
 */
public class ShareInfo {
    public static final String QQ = "qq";
    public static final String QZONE = "qzone";
    public static final String WX_FRIEND = "wx_friend";
    public static final String WX_MOMENTS = "wx_moments";

    public String title;
    public String content;
    public String url;
    /** 分享到哪里 */
    public String target;

    public boolean isQq() {
        return QQ.equals(target);
    }

    public boolean isQzone() {
        return QZONE.equals(target);
    }

    public boolean isWxFriend() {
        return WX_FRIEND.equals(target);
    }

    public boolean isWxMoments() {
        return WX_MOMENTS.equals(target);
    }
}
