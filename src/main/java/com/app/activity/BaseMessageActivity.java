/*
 * Base for screens that react to integer codes posted on the default EventBus, and that register
 * themselves with YYServiceMain for their lifetime. Subclasses call regMsg to start receiving
 * codes. onEventMainThread maps each code to the red-dot or checkMessage hook. onDestroy
 * unregisters and clears the service's reference.
 */
package com.app.activity;

import android.os.Bundle;

import com.app.service.YYServiceMain;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 基础消息处理
 */
public abstract class BaseMessageActivity extends SimpleCoreActivity {

    /**
     * 注册event_bus
     */
    protected void regMsg() {
        EventBus.getDefault().register(this);
    }

    /**
     * 解除event_bus
     */
    protected void unRegMsg() {
        EventBus.getDefault().unregister(this);
    }

    public abstract void checkMessage();

    protected abstract void showNotificationRedDot(boolean show);

    /**
     * @param msg 消息类型: 12 隐藏红点, 11 显示红点, 1 检查消息
     */
    @Subscribe
    public void onEventMainThread(Integer msg) {
        // Codes other than 12, 11 and 1 are ignored.
        if (msg == 12) {
            showNotificationRedDot(false);
        } else if (msg == 11) {
            showNotificationRedDot(true);
        } else if (msg == 1) {
            checkMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service gets this activity before super.onCreate runs, so it is set during all of
        // the base setup.
        YYServiceMain.instance().setBaseMessageActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegMsg();
        // Cleared last so the service drops its reference to the destroyed activity.
        YYServiceMain.instance().setBaseMessageActivity(null);
    }

}
