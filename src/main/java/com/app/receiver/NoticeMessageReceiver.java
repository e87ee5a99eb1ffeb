/*
 * Receives broadcasts and, for the app's own notification action, pulls a serialized PushForm from
 * the intent extras and passes it with its notice type to the subclass's onNotice, which is the
 * only part a subclass supplies.
 */
package com.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.app.model.form.PushForm;
import com.app.util.LogUtil;

import java.io.Serializable;

/**
 * 推送消息接受者基类，利用广播机制来处理推送消息，一个项目中可创建多个不同类型
 */
public abstract class NoticeMessageReceiver extends BroadcastReceiver {


    protected abstract void onNotice(Context context, int noticeType, PushForm pushForm);


    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity-change broadcasts are accepted but do nothing; only the action built from
        // this package name plus ".action.notification" reaches dispatchNotice.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络改变广播

        } else if (intent.getAction().equals(context.getPackageName() + ".action.notification"))//自己的接收数据广播
        {
            dispatchNotice(context, intent);
        }

    }

    private void dispatchNotice(Context context, Intent intent) {
        Bundle bd = intent.getExtras();
        PushForm pushForm = null;
        if (bd != null) {
            Serializable sparam = bd.getSerializable("param");
            if (sparam != null) {
                // A "param" extra of another type fails the cast here and leaves pushForm null, so
                // it ends in the debug log below.
                try {
                    pushForm = (PushForm) sparam;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (pushForm != null) {
            onNotice(context, pushForm.getNoticeType(), pushForm);
        } else {
            LogUtil.debug("XX", "pushAction:form==null");
        }
    }


}
