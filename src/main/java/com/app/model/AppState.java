/*
 * Holds process-wide state in one lazily created instance: the configuration and application
 * context given to init, the activity in front, and small saved values such as the session id,
 * login flags and push client id. Saved values live in the "app_state" preferences, which init
 * opens; init also builds the ProtocolControllers behind getSetting. Until init has run with a
 * context, reads give empty or false and writes are dropped. getUrl and formatUrl build server
 * addresses from a Java system property, with a built-in default.
 */
package com.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.controller.ProtocolController;
import com.app.controller.impl.ProtocolControllers;
import com.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 程序运行状态:配置,当前页面,会话(sid),登录,推送id<br>
 * 会话等数据保存在SharedPreferences中
 */
public class AppState {
    /** 服务器地址的设置项(Java系统属性) */
    public static final String SERVER_URL_KEY = "app.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8686";

    private static AppState instance = null;
    /** 程序是否已过期,过期后回到首页时清除 */
    public boolean isExpire = false;
    private Context context;
    private AppConfigBuilder config;
    private Activity currentActivity;
    private SharedPreferences preferences;
    private ProtocolController protocolController;

    private AppState() {
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void init(Context context, AppConfigBuilder config) {
        this.context = context.getApplicationContext();
        this.config = config;
        // Clearing preferences makes init() reopen them for the new context instead of keeping the
        // old ones.
        preferences = null;
        init();
    }

    /**
     * 载入保存的状态
     */
    public void init() {
        // Does nothing once the preferences are loaded, so repeated calls are cheap; with no
        // context yet it also does nothing.
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
            protocolController = new ProtocolControllers(preferences);
        }
    }

    public void exit() {
        // Only the current page is dropped; config, context and saved values stay.
        currentActivity = null;
    }

    public AppConfigBuilder getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * 没有可用的当前页面时,新页面要在新的任务中打开
     */
    public boolean needsNewTask() {
        // A page that is already finishing counts as no page.
        return currentActivity == null || currentActivity.isFinishing();
    }

    public void onNetworkChanged() {
        LogUtil.debug("network changed");
    }

    public ProtocolController getProtocolController() {
        return protocolController;
    }

    public String getSetting(String key) {
        // null until init has created the protocol controller.
        return protocolController == null ? null : protocolController.getProtocolUrl(key);
    }

    public String getSetting(String key, boolean isForce) {
        return getSetting(key);
    }

    /**
     * 服务器地址,末尾不带/
     */
    private String getServerUrl() {
        String url = System.getProperty(SERVER_URL_KEY, DEFAULT_SERVER_URL);
        // Only one trailing slash is removed; a value ending in two slashes keeps one of them.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 接口的完整地址
     *
     * @param path 接口路径,可以不带开头的/
     */
    public String getUrl(String path) {
        // With the trailing slash trimmed above, "api/list" and "/api/list" both give the server
        // URL followed by "/api/list".
        return getServerUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * 返回处理后的URL:相对地址补全为服务器上的地址
     */
    public String formatUrl(String url) {
        // Anything containing "://" is taken as absolute, and null or empty input is returned as
        // it is; any other text is treated as a server path.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return getUrl(url);
    }

    /**
     * 每个请求带上的头:会话sid,程序版本
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // sid is always sent, as an empty string when there is no session.
        headers.put("sid", getSid());
        if (config != null && config.version != null) {
            headers.put("version", config.version);
        }
        return headers;
    }

    private String getString(String key) {
        // A missing entry and a state without preferences both read as "", which keeps getSid and
        // the other string getters from returning null.
        return preferences == null ? "" : preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        if (preferences != null) {
            // null is stored as "", and commit blocks until the value is written to disk.
            preferences.edit().putString(key, value == null ? "" : value).commit();
        }
    }

    private void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * 当前会话id,从不为null
     */
    public String getSid() {
        return getString("sid");
    }

    public void saveSid(String sid) {
        putString("sid", sid);
    }

    public boolean isActivated() {
        return preferences != null && preferences.getBoolean("activated", false);
    }

    public void setActivated(boolean activated) {
        putBoolean("activated", activated);
    }

    public boolean isLoggedIn() {
        return preferences != null && preferences.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("logged_in", loggedIn);
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public void setLoginPending(boolean pending) {
        putBoolean("login_pending", pending);
    }

    public void saveField(String key, String value) {
        // The "field_" prefix keeps these caller-chosen keys apart from the fixed keys used above.
        putString("field_" + key, value);
    }

    public String getField(String key) {
        return getString("field_" + key);
    }

    /**
     * 推送的客户端id
     */
    public String getClientId() {
        return getString("client_id");
    }

    /**
     * @param cid  推送的客户端id
     * @param from 推送平台
     */
    public void setClientId(String cid, String from) {
        // Two separate commits, so the id and its source are not written as one step.
        putString("client_id", cid);
        putString("bind_from", from);
    }

    public String getBindFrom() {
        return getString("bind_from");
    }
}
