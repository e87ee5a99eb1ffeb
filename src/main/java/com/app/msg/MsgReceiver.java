package com.app.msg;

import android.content.Context;

import com.app.helper.AppHelper;
import com.app.model.form.PushForm;
import com.app.receiver.NoticeMessageReceiver;

/**
 * 推送通知点击的接收者: a tapped push notification (the "&lt;package&gt;.action.notification"
 * broadcast that PushNotifier sends) opens the message it carries. The app registers its
 * subclass in the manifest.
 */
public abstract class MsgReceiver extends NoticeMessageReceiver {

    @Override
    protected void onNotice(Context context, int noticeType, PushForm pushForm) {
        AppHelper.handleUrlMessage(pushForm);
    }
}
