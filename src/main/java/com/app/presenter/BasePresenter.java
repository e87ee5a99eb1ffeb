/*
 * Base for presenters. It holds a lazily fetched AppController and offers empty lifecycle hooks
 * for subclasses to override. checkCallbackData screens every server reply before a subclass reads
 * its fields, and it handles null replies and session errors itself.
 */
package com.app.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.model.protocol.BaseProtocol;
import com.app.util.LogUtil;
import com.app.view.BaseView;

public abstract class BasePresenter {

    /**
     * Filled on first use by getController. destroy and isNetworkAvailable call getController
     * first, so the field is set before they use it.
     */
    private AppController controller = null;


    /**
     * checkCallbackData calls this to report a null reply to the screen.
     */
    public abstract BaseView getView();
    public void release() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {// 释放内存
        getController();
        controller.clearCache();
    }

    public boolean isNetworkAvailable() {
        getController();
        return controller.isNetworkAvailable();
    }

    /**
     * 控制器统一管理
     */

    public AppController getController() {
        if (controller == null) {
            controller = ControllerFactory.getAppController();
        }
        return controller;
    }

    /**
     * 处理登录失败 Loading常见的错误
     *
     * @return true 表示正常
     */
    // 如果成功则返回ture,失败返回false并且对失败结果进行了处理
    public boolean checkCallbackData(BaseProtocol baseProtocol, boolean netFailToastWide) {
        // 1.判断obj是否为空
        if (baseProtocol == null) {
            if (LogUtil.DEBUG) Log.e("XX", "checkCallbackData:obj==null" + " 当前线程id:" + android.os.Process.myTid());
            // When the network is up, a null reply is reported as requestDataFail with an empty
            // message. When it is down, the user sees a connectivity message.
            if (isNetworkAvailable()) {
                // exception
                getView().requestDataFail("");
            } else {
                // netFailToastWide selects netUnable over netUnablePrompt.
                if (netFailToastWide) {
                    getView().netUnable();
                } else {
                    getView().netUnablePrompt();// 网络未连接，请检查网络
                }
            }
            return false;
        }
        // 2.校验sid,避免用户session过期
        if (baseProtocol.getError() == -100) {
            getController().getUserController().saveUserField(baseProtocol.getSid(), baseProtocol.getError_url());
            return false;
        }
        // 注销
        if (baseProtocol.getError() == -101) {
            getController().getUserController().logout();
            return false;
        }
        // 强制下线
        if (baseProtocol.getError() == -102) {
            getController().getUserController().forceOffline();
            return false;
        }

        // 出错且带有错误url时交给用户控制器处理
        if (baseProtocol.getError() != 0 && !TextUtils.isEmpty(baseProtocol.getError_url())) {
            LogUtil.info("devtag", "当前错误url不为空:" + baseProtocol.getError_url());
            getController().getUserController().openErrorUrl(baseProtocol.getError_url());
            return false;
        }
        // Any non-zero error that has no error url still returns true, so callers must check
        // getError themselves. For example, error 1 with an empty url passes through here and ends
        // up in the caller's toast branch.
        return true;
    }
}
