/*
 * Holds the settings an app fills in at start-up: identifiers, service and activity classes,
 * icons, login and payment types, platform app ids and the theme. Most fields are public and set
 * directly; only debug, test mode and theme go through methods.
 */
package com.app.model;

import android.app.Activity;
import android.content.Context;

import com.app.controller.UserController;
import com.app.model.protocol.ThemeConfig;
import com.app.msg.MsgIntentService;
import com.app.util.LogUtil;

/**
 * 程序配置,启动时由应用填写后交给AppController.startApp
 */
public class AppConfigBuilder {
    public Context context;
    /** 服务器配置(编码后的) */
    public String encodedConfig;
    public String appCode;
    public String channel;
    public String loginTypes;
    /** 程序的后台服务:更新,下载,消息 */
    public Class serviceClass;
    /** 推送的接收服务 */
    public Class pushIntentServiceClass = MsgIntentService.class;
    /** 程序图标:通知栏,快捷方式 */
    public int iconRes = -1;
    public int appIconRes = -1;
    /** 首页:快捷方式入口和startHomePage */
    public String mainActivityName;
    public Class<? extends Activity> mainActivityClass;
    public String analyticsKey;
    public int defaultTab;
    public String version;
    public String paymentTypes;
    public UserController userController;
    public QqConfig qqConfig;
    public WxConfig wxConfig;
    private boolean debug;
    private boolean testMode;
    /**
     * Starts as a default Theme, built through a new ThemeConfig because Theme is an inner class
     * that needs an outer instance.
     */
    private ThemeConfig.Theme theme = new ThemeConfig().new Theme();

    public AppConfigBuilder(Context context) {
        // Keeps only the application context, so the builder does not hold on to an activity that
        // is passed in.
        this.context = context.getApplicationContext();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        // Also switches LogUtil's debug output, so the flag takes effect as soon as it is set.
        LogUtil.setDebug(debug);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public ThemeConfig.Theme getTheme() {
        return theme;
    }

    /**
     * 程序的链接协议,如 scheme://...
     */
    public static class SchemeConfig {
        public String scheme;

        public SchemeConfig(String scheme) {
            this.scheme = scheme;
        }
    }

    public static class QqConfig {
        public String appId;

        public QqConfig(String appId) {
            this.appId = appId;
        }
    }

    public static class WxConfig {
        public String appId;
        public String secret;

        public WxConfig(String appId, String secret) {
            this.appId = appId;
            this.secret = secret;
        }
    }
}
