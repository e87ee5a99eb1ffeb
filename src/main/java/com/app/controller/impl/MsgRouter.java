/*
 * Relays foreground changes and pushed messages to the user controller and the service's
 * notification.
 */
package com.app.controller.impl;

import com.app.controller.ControllerLocator;
import com.app.model.protocol.MsgP;
import com.app.service.YYServiceMain;

/**
 * 推送消息在界面上的去向:前台时显示提示,后台时显示通知;推送的下线
 */
public class MsgRouter {

    public void setForeground(boolean foreground) {
        BaseController controller = ControllerLocator.getUserControllerImpl();
        // The paused state is set before the hook, so onForeground or onBackground sees the new
        // state.
        controller.setPaused(!foreground);
        if (foreground) {
            controller.onForeground();
        } else {
            controller.onBackground();
        }
    }

    public void showNotification(Object msg) {
        YYServiceMain.instance().notifyMessage((MsgP) msg);
    }

    /**
     * 服务器推送的下线
     */
    public void logout(String sid) {
        // The sid is not used; every pushed logout runs the full logout, which opens the login
        // page.
        ControllerLocator.getUserControllerImpl().logout();
    }
}
