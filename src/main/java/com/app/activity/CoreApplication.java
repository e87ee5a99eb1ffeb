package com.app.activity;

import android.app.Application;

/**
 * Base of the app's Application class (YYApplication). The pages keep track of themselves
 * (CoreActivity), so it adds nothing of its own.
 */
public class CoreApplication extends Application {
}
