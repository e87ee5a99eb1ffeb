package com.app.controller;

import com.app.controller.impl.AppControllerImpl;
import com.app.controller.impl.ImageControllers;

/**
 * 控制器工厂
 *
 */
public class ControllerFactory {

    /**
     * Always the single shared app controller; repeated calls return the same object.
     */
    public static AppController getAppController() {
        return AppControllerImpl.getInstance();
    }

    public static ImageController getImageController() {
        return ImageControllers.getInstance();
    }

    /**
     * The type is passed straight to ImageControllers to pick an instance.
     */
    public static ImageController getImageController(int type) {
        return ImageControllers.getInstance(type);
    }
}
