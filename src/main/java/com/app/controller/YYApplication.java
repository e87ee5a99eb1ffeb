/*
 * Application entry point that only inherits the startup behaviour of CoreApplication.
 */
package com.app.controller;

import com.app.activity.CoreApplication;

/**
 * YY应用程序入口
 *
 */
public class YYApplication extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
