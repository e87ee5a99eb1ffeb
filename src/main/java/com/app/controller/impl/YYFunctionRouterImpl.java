/*
 * Gives callers one place to reach the app's global state and controllers. Config and contexts
 * come from the AppState singleton, while update checks and link handling go to the controllers
 * that ControllerFactory returns.
 */
package com.app.controller.impl;

import android.content.Context;

import com.app.controller.ControllerFactory;
import com.app.model.AppConfigBuilder;
import com.app.model.AppState;
import com.app.weex.WeexCallback;

/**
 * 功能路由:程序配置,当前页面,更新检查,打开客户端链接
 */
public class YYFunctionRouterImpl {

    public AppConfigBuilder getAppConfig() {
        return AppState.getInstance().getConfig();
    }

    public Context getContext() {
        return AppState.getInstance().getContext();
    }

    /**
     * 当前页面,没有时为程序的context
     */
    public Context getCurrentContext() {
        Context context = AppState.getInstance().getCurrentActivity();
        // Falls back to the application context while no page is current, so the result is not
        // null once AppState has been initialised.
        return context == null ? getContext() : context;
    }

    public void checkUpdate(boolean isShow) {
        ControllerFactory.getAppController().startUpdateService(isShow);
    }

    /**
     * 打开一个客户端链接(app://,或启动页换成的js://),与网页中的链接相同处理
     */
    public void open(String url) {
        ControllerFactory.getAppController().getUserController().handleUrl(url.replaceFirst("^js://", "app://"));
    }

    /**
     * 打开客户端链接,不是app://链接时在网页中打开
     */
    public void openClientUrl(String url, WeexCallback callback) {
        // The cast requires the user controller to be a BaseController; when handleUrl returns
        // false the URL goes to openUrl instead.
        BaseController controller = (BaseController) ControllerFactory.getAppController().getUserController();
        if (!controller.handleUrl(url)) {
            controller.openUrl(url, false);
        }
    }
}
