package com.app.controller;

import com.app.controller.impl.ProductControllers;
import com.app.controller.impl.UserControllerImpl;
import com.app.controller.impl.UserProfileControllers;

/**
 * 可以使用的控制器项
 *
 */
public class ControllerLocator extends ControllerFactory {

    /**
     * Returns the shared user profile controller from its own singleton.
     */
    public static UserProfileController getUserProfileController() {
        return UserProfileControllers.getInstance();
    }

    /**
     * The cast fails with ClassCastException if the configured user controller is another
     * implementation.
     */
    public static UserControllerImpl getUserControllerImpl() {
        return (UserControllerImpl) getAppController().getUserController();
    }

    /**
     * Returns the shared product controller from its own singleton.
     */
    public static ProductController getProductController() {
        return ProductControllers.getInstance();
    }

    /**
     * 程序主控制器(推送消息的去向等)
     */
    public static AppController getMainController() {
        return getAppController();
    }

    /**
     * 上报程序状态(前台,后台)的控制器
     */
    public static UserProfileController getStateController() {
        return getUserProfileController();
    }

    /**
     * 处理推送消息提示的控制器
     */
    public static UserControllerImpl getChatController() {
        return getUserControllerImpl();
    }

}
