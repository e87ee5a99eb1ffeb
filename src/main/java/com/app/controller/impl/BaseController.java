package com.app.controller.impl;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.app.activity.LoginActivity;
import com.app.activity.WebActivity;
import com.app.controller.ControllerFactory;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.ProtocolController;
import com.app.controller.UserController;
import com.app.model.AccountModel;
import com.app.model.AppState;
import com.app.model.CallbackParams;
import com.app.model.ShareInfo;
import com.app.model.base.BaseBean;
import com.app.model.param.WebParams;
import com.app.model.request.ApiRequest;
import com.app.weex.WeexCallback;
import org.json.JSONException;

/**
 * 用户控制器的基础实现:页面跳转,app://链接,登录状态;
 * 推送和页面事件的处理由子类完成
 */
public abstract class BaseController implements UserController {
    private YYFunctionRouterImpl router = new YYFunctionRouterImpl();
    private AccountModel accountModel;

    public YYFunctionRouterImpl getRouter() {
        return router;
    }

    // ---- 子类实现的功能 ----

    public abstract void bindPushCid();

    public abstract void share(ShareInfo info);

    public abstract boolean handlePay(ApiRequest request);

    public abstract boolean wxPay(ApiRequest request);

    public abstract boolean handleOther(ApiRequest request);

    public abstract void trackEvent(String params);

    public abstract void handleUrlCallback(String url, WeexCallback callback);

    public abstract void setPaused(boolean paused);

    public abstract void onPushError(Object errorBean);

    public abstract void openMain(BaseBean bean);

    public abstract void onAppStart();

    public abstract void onLogout();

    public abstract void onLoginToken(String authToken);

    public abstract void onLoginSuccess();

    public abstract void onForeground();

    public abstract void onBackground();

    public abstract void onAppExit();

    // ---- 链接 ----

    /**
     * 网页中的app://链接交给handleWeexCall;当前页面是WeexCallback(网页)时,结果回调给它
     *
     * @return 是否已处理(不是app://链接时为false,留在网页中)
     */
    public boolean handleUrl(String url) {
        // null and non-app links return false, so the WebView loads them itself.
        if (url == null || !url.startsWith("app://")) {
            return false;
        }
        Object page = AppState.getInstance().getCurrentActivity();
        handleWeexCall(url, null, page instanceof WeexCallback ? (WeexCallback) page : null);
        return true;
    }

    /**
     * app://pay/...?params=支付接口地址(如/api/payments/wxpay?product_id=1) 发起支付:先由handlePay处理,再微信支付,最后handleOther
     */
    public void handleWeexCall(String url, String param, WeexCallback callback) {
        if (url.startsWith("app://pay")) {
            ApiRequest request = new ApiRequest();
            request.params = TextUtils.isEmpty(param) ? Uri.parse(url).getQueryParameter("params") : param;
            // The handlers are tried in order and stop at the first that returns true: wxPay runs
            // only when handlePay declines, and handleOther only when both decline.
            if (!handlePay(request) && !wxPay(request)) {
                handleOther(request);
            }
        }
    }

    public void openUrl(String url, boolean needLogin) {
        startActivityWithUrl(WebActivity.class, url, needLogin);
    }

    @Override
    public void openUrl(String url) {
        openUrl(url, false);
    }

    public void openErrorUrl(String url) {
        openUrl(AppState.getInstance().formatUrl(url), false);
    }

    public void openWeb(WebParams params) {
        ControllerFactory.getAppController().startPage(WebActivity.class, params);
    }

    /**
     * 打开网页;需要登录而未登录时先打开登录页
     */
    public void startActivityWithUrl(Class<? extends Activity> clz, String url, boolean needLogin) {
        // When login is needed and the user is logged out, only the login page opens; the URL is
        // not kept for after login.
        if (needLogin && !AppState.getInstance().isLoggedIn()) {
            startActivityWithParam(LoginActivity.class, null, false);
            return;
        }
        WebParams params = new WebParams();
        params.setUrl(url);
        startActivityWithParam(clz, params, false);
    }

    public void startActivityWithParam(Class<? extends Activity> clz, BaseBean param, boolean isClose) {
        // -1 asks for no result, as in CoreActivity.goTo.
        ControllerFactory.getAppController().startPage(clz, param, isClose, -1);
    }

    /**
     * 把新的会话告诉网页回调
     */
    public void notifySid(String sid, WeexCallback callback) {
        if (callback != null) {
            CallbackParams params = new CallbackParams();
            try {
                // If putting the sid fails, the callback still receives the params, without the
                // sid.
                params.put("sid", sid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.weexCallback(null, params);
        }
    }

    // ---- 登录状态 ----

    @Override
    public void setLoggedIn(boolean loggedIn) {
        AppState.getInstance().setLoggedIn(loggedIn);
        // Passing false only updates AppState; onLogout is called by logout, not here.
        if (loggedIn) {
            onLoginSuccess();
        }
    }

    /**
     * 退出登录,打开登录页
     */
    @Override
    public void logout() {
        // The session is cleared before the onLogout hook runs, so the hook already sees the
        // logged-out state.
        clearSession();
        onLogout();
        startActivityWithParam(LoginActivity.class, null, false);
    }

    /**
     * 被强制下线
     */
    public void forceOffline() {
        logout();
    }

    @Override
    public void clearSession() {
        AppState.getInstance().setLoggedIn(false);
    }

    @Override
    public void reset() {
        clearSession();
    }

    @Override
    public void saveUserField(String key, String value) {
        ControllerLocator.getUserProfileController().saveUserField(key, value);
    }

    @Override
    public ProtocolController getProtocolController() {
        return AppState.getInstance().getProtocolController();
    }

    @Override
    public void setAccountModel(AccountModel accountModel) {
        this.accountModel = accountModel;
    }

    // ---- 保存的标记 ----

    @Override
    public void setFlag(String key, boolean isEnable) {
        // A disabled flag is saved as an empty string, which isValid reads as absent, the same as
        // removeKey; setFlag("enabled", true) saves "1" under "flag_enabled".
        AppState.getInstance().saveField("flag_" + key, isEnable ? "1" : "");
    }

    @Override
    public boolean hasFlag(String key) {
        return isValid("flag_" + key);
    }

    @Override
    public boolean isValid(String key) {
        return !TextUtils.isEmpty(AppState.getInstance().getField(key));
    }

    @Override
    public void removeKey(String key) {
        AppState.getInstance().saveField(key, "");
    }

    @Override
    public void setEnabled(boolean enabled, DataCallback<Boolean> callback) {
        setFlag("enabled", enabled);
        if (callback != null) {
            // The callback receives the requested value straight away, on the caller's thread.
            callback.dataCallback(enabled);
        }
    }

    // ---- 没有调用者的接口项 ----

    @Override
    public void load() {
        AppState.getInstance().init();
    }

    @Override
    public void load(String key) {
        load();
    }

    @Override
    public void sync() {
    }

    @Override
    public void update() {
    }

    @Override
    public void release() {
    }

    @Override
    public void saveCredentials(String user, String password, String autologin, boolean enabled) {
    }

    @Override
    public void callWeexWithKey(String key, WeexCallback callback) {
        callWeex(key, callback);
    }

    /**
     * 程序中没有weex页面,回调空结果
     */
    @Override
    public void callWeex(String weex, WeexCallback callback) {
        if (callback != null) {
            // The callback gets the weex name as its id and empty params.
            callback.weexCallback(weex, new CallbackParams());
        }
    }
}
