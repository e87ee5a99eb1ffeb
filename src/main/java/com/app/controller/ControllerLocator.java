/*
 * Extends ControllerFactory with static shortcuts to the user-profile, product and user
 * controllers, so callers can reach every controller through one class.
 */
package com.app.controller;

import com.app.controller.impl.ProductControllers;
import com.app.controller.impl.UserControllerImpl;
import com.app.controller.impl.UserProfileControllers;

/**
 * 可以使用的控制器项
 *
 */
public class ControllerLocator extends ControllerFactory {

    public static UserProfileController getUserProfileController() {
        return UserProfileControllers.getInstance();
    }

    public static UserControllerImpl getUserControllerImpl() {
        // The cast throws ClassCastException if the configured userController is not a
        // UserControllerImpl.
        return (UserControllerImpl) getAppController().getUserController();
    }

    public static ProductController getProductController() {
        return ProductControllers.getInstance();
    }

}
