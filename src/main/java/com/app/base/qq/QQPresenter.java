/*
 * Answers QQ share and login requests with a not-installed message: share shows a toast, and login
 * reports it to the caller's callback through WXShareManager.notInstalled.
 */
package com.app.base.qq;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.app.activity.CoreActivity;
import com.app.model.ShareInfo;
import com.app.presenter.BasePresenter;
import com.app.share.WXShareManager;
import com.app.ui.ToastHelper;
import com.app.view.BaseView;
import com.app.weex.WeexCallback;

/**
 * QQ分享和登录;程序中没有QQ,告诉调用者QQ没有安装
 */
public class QQPresenter extends BasePresenter {
    private CoreActivity activity;

    public QQPresenter(CoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public BaseView getView() {
        return null;
    }

    public void share(AppCompatActivity activity, ShareInfo info) {
        // The cast selects the Activity overload, so this call does not recurse into itself.
        share((Activity) activity, info);
    }

    public void share(Activity activity, ShareInfo info) {
        ToastHelper.getInstance().showToast(activity, activity.getString(R.string.qq_not_installed));
    }

    public void login(Activity activity, WeexCallback callback) {
        WXShareManager.notInstalled(activity, callback, R.string.qq_not_installed);
    }
}
