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
     * The default image is passed straight to ImageControllers to pick an instance.
     */
    public static ImageController getImageController(int defaultImageId) {
        return ImageControllers.getInstance(defaultImageId);
    }
}
