package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK's factory (not the real SDK). No WeChat app can be had, so the
 * API it makes answers "not installed" and unpaid: a request that is sent anyway comes back
 * failed (errCode -1) to the app's WXPayEntryActivity, which reads it with handleIntent.
 */
public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "com.tencent.mm.sdk.resp.type";
    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.resp.errCode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE))
                    return false;
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
                        intent.getIntExtra(EXTRA_ERR_CODE, -1)));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                ComponentName entry = findEntryActivity(context);
                if (req == null || entry == null)
                    return false;
                Intent intent = new Intent().setComponent(entry)
                        .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, -1);
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }

    /** The app's activity named WXPayEntryActivity, as its manifest declares it. */
    private static ComponentName findEntryActivity(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null)
                for (ActivityInfo a : activities)
                    if (a.name.endsWith(".WXPayEntryActivity"))
                        return new ComponentName(context.getPackageName(), a.name);
        } catch (PackageManager.NameNotFoundException e) {
            // no such package: nothing to answer to
        }
        return null;
    }
}
