/*
 * Static settings that YApplication.onCreate copies into an AppConfigBuilder before the app
 * starts. The fields are public and mutable, but once onCreate has copied them into the builder,
 * later changes here do not alter those copies.
 */
package com.belvodor.app.edu;

public class AppConfig {

    /**
     * Passed to builder.setDebug, while the QQ and WeChat values below go into QqConfig and
     * WxConfig.
     */
    public static boolean debugEnabled = false;

    public static String appCode = "dzyy";
    public static String channel = "";
    public static String encodedConfig = "aHR0cHM6Ly9ib29rYmIuY24=";

    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String wxAppSecret = "YOUR_WECHAT_APP_SECRET";

    /**
     * Comma-separated list, passed unchanged as builder.loginTypes.
     */
    public static String loginTypes = "weixin,alipay_sdk,google";
    public static String analyticsKey = "YOUR_ANALYTICS_KEY";
    public static int appIconRes = R.mipmap.ic_launcher;//指定app的图标
    public static int defaultTab = 3;

}
