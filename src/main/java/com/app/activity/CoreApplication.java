package com.app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.app.controller.impl.AppControllerImpl;

/**
 * Base of the app's Application class (YYApplication): counts the pages that are started, and
 * tells the app's service when the first one starts (foreground) and the last one stops
 * (background).
 */
public class CoreApplication extends Application {
    private int startedPages = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedPages++ == 0) {
                    AppControllerImpl.getInstance().startService(1, false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedPages == 0) {
                    AppControllerImpl.getInstance().startService(1, true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
