/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent), an analytics service. The served SDK
 * (com.umeng.sdk:analytics:7.5.3) fails under Robolectric (VerifyError: its classes lack stack map
 * frames), so this keeps the calls the app makes and only logs them; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
