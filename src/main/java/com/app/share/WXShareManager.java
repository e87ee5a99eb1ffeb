/*
 * Keeps one WeChat API handle per process, built on the first getInstance call with the app id
 * from the app config and registered with WeChat. share and loginWithWx first check whether the
 * WeChat app is installed. When it is not, share only shows a toast, while login goes through
 * notInstalled, which also reports an error to the caller. notInstalled is static and takes the
 * message id as a parameter.
 */
package com.app.share;

import android.content.Context;

import com.app.model.AppState;
import com.app.model.CallbackParams;
import com.app.model.ShareInfo;
import com.app.ui.ToastHelper;
import com.app.weex.WeexCallback;
import com.base.app.edu.R;
import org.json.JSONException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享和登录;没有安装微信时告诉调用者
 */
public class WXShareManager {
    /**
     * Created lazily by getInstance, so later calls return the same object and ignore their
     * context argument.
     */
    private static WXShareManager instance = null;
    private Context context;
    private IWXAPI api;

    private WXShareManager(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        String appId = AppState.getInstance().getConfig().wxConfig.appId;
        api = WXAPIFactory.createWXAPI(this.context, appId);
        api.registerApp(appId);
    }

    public static WXShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareManager(context);
        }
        return instance;
    }

    /**
     * @param moments true 分享到朋友圈,false 分享给好友
     */
    public void share(boolean moments, ShareInfo info) {
        if (!api.isWXAppInstalled()) {
            ToastHelper.getInstance().showToast(context, context.getString(R.string.wx_not_installed));
        }
    }

    public void loginWithWx(WeexCallback callback) {
        if (!api.isWXAppInstalled()) {
            notInstalled(context, callback, R.string.wx_not_installed);
        }
    }

    /**
     * 告诉调用者第三方应用没有安装
     */
    public static void notInstalled(Context context, WeexCallback callback, int messageId) {
        String message = context.getString(messageId);
        ToastHelper.getInstance().showToast(context, message);
        // With a null callback only the toast appears.
        if (callback != null) {
            CallbackParams params = new CallbackParams();
            try {
                // The callback gets error 1 and the same text as the toast, in the error and
                // error_reason fields that server replies use.
                params.put("error", 1);
                params.put("error_reason", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first argument is null, and the result travels in params.
            callback.weexCallback(null, params);
        }
    }
}
