/*
 * Concrete service logic: on setup it creates the notifier, registers itself with PushMsgManager
 * and starts it; each pushed payload is parsed as JSON into a MsgP, checked against the current
 * session id and shown as a notification. Event-bus events carry read marks and new messages into
 * the shared list in MessageManager, which is saved after each change, and the red dot on the
 * registered BaseMessageActivity is switched on or off to match. The isBack flag set by
 * aroundChange decides how pushed messages are shown.
 */
package com.app.service;

import android.content.Context;
import android.content.Intent;

import com.common.json.JsonUtil;
import com.app.activity.BaseMessageActivity;
import com.app.controller.ControllerLocator;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.msg.MsgReceiver2;
import com.app.msg.PushMsgManager;
import com.app.util.LogUtil;
import com.app.widget.PushNotifier;
import com.base.app.edu.R;

import org.greenrobot.eventbus.Subscribe;

public class YYServiceMain extends ServiceMain {

    //是否后台
    private boolean isBack = false;
    private MessageManager messageManager;
    /**
     * Set from outside through setBaseMessageActivity; while null, red dot changes and message
     * checks are skipped.
     */
    private BaseMessageActivity baseMessageActivity = null;
    //创建通知栏管理工具
    private PushNotifier notificationManager = null;
    private static YYServiceMain _instance = null;

    private YYServiceMain() {

    }

    public static YYServiceMain instance() {
        if (_instance == null) {
            _instance = new YYServiceMain();
        }

        return _instance;
    }

    public void setBaseMessageActivity(BaseMessageActivity baseMessageActivity) {
        this.baseMessageActivity = baseMessageActivity;
    }

    @Override
    protected void initService(Context context) {
        LogUtil.error("XX", "服务初始化");
        messageManager = MessageManager.instance();
        messageManager.setContext(context);
        //通知栏初始化
        notificationManager = new PushNotifier(context, 1, R.mipmap.ic_launcher);
        regMsg();
        //启动推送(只一次)
        PushMsgManager.getInstance().start();
    }

    @Override
    protected void onDestroyService() {
        unRegMsg();
    }

    /**
     * 注册推送给服务器
     */
    public void registerClientId(String sessionId, String clientid) {
        ControllerLocator.getUserProfileController().registerClientId(sessionId, clientid);
    }

    @Override
    public void message(byte[] payload) {
        final MsgP msg = JsonUtil.fromJson(new String(payload), MsgP.class);

        // A payload that parses to null, or whose sid differs from the current session, only logs
        // an error.
        if (msg != null && AppState.getInstance().getSid().equals(msg.getSid())) {
            ClientUrl client = new ClientUrl(msg.getClient_url());
            LogUtil.info("XX", "服务消息: " + msg.getId());
            AppHelper.postMessage(msg);
            // Every accepted message is posted through AppHelper first; it is then shown as a
            // notification unless it belongs to the users module with a logout or message detail.
            if (client.getModule().equals("users")) {
                if (client.getModuleDetail().equals("logout")
                        || client.getModuleDetail().equals("message")) {

                } else {
                    addMessage(msg);
                }
            } else {
                addMessage(msg);
            }
        } else {
            LogUtil.error("XX", "推送sid不一样");
        }
    }

    /**
     * 在通知栏显示消息
     */
    public void notifyMessage(MsgP msg) {
        notificationManager.pushMessage(msg, true);
    }

    /**
     * 添加消息到通知栏
     */
    private void addMessage(MsgP msg) {
        // isBack is passed as the flag for pushMessage, whereas notifyMessage always passes true.
        notificationManager.pushMessage(msg, isBack);
    }

    /**
     * 推送管理服务启动与重启
     */
    @Override
    protected void aroundChange(Intent intent) {
        // A missing "back" extra counts as foreground, and MsgReceiver2 is told the opposite of
        // isBack.
        isBack = intent.getBooleanExtra("back", false);
        MsgReceiver2.getInstance().setForeground(!isBack);
        if (isBack) {
        }
    }

    /**
     * 注册消息回调
     */
    private void regMsg() {
        PushMsgManager.getInstance().addListener(this);
    }

    /**
     * 注销消息回调
     */
    private void unRegMsg() {
        PushMsgManager.getInstance().removeListener(this);
    }

    /**
     * 移除单个通知
     */
    public void removeOneNotification(int notificationId) {
        if (notificationManager != null) {
            notificationManager.cancelNotification(notificationId);
        }

    }

    /**
     * 移除所有通知
     */
    public void removeAllNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll(-1);
        }
    }

    /**
     * 事件
     */
    @Subscribe
    public void onEventMainThread(Integer msgId) {
        // These handlers can run before initService has set messageManager, so they fetch it here
        // and give it the ctx stored by init.
        if (messageManager == null) {
            messageManager = MessageManager.instance();
            messageManager.setContext(ctx);
        }
        LogUtil.info("XX", "YYServiceMain:onEventMainThread:Integer");
        // Code 2 marks every stored message read by putting the read marker in its room_id and
        // clears the dot; code 3 saves the list as it stands; other codes do nothing further.
        if (msgId == 2) {//所有消息已读
            for (int i = 0; i < MessageManager.msgList.size(); i++) {
                MessageManager.msgList.get(i).setRoom_id(">_<");
            }
            showNotificationRedDot(false);
            messageManager.saveMsgList(MessageManager.msgList);
        } else if (msgId == 3) {//清空消息缓存
            messageManager.saveMsgList(MessageManager.msgList);
        }
    }

    /**
     * 事件
     */
    @Subscribe
    public void onEventMainThread(MsgP payLoad) {
        if (messageManager == null) {
            messageManager = MessageManager.instance();
            messageManager.setContext(ctx);
        }
        LogUtil.info("XX", "YYServiceMain:onEventMainThread:MsgP");
        // A MsgP whose room_id already holds the read marker is a read notice for the stored
        // message with the same id; any other MsgP is appended as a new unread message. The list
        // is saved afterwards on both paths, so the read path saves twice.
        if (payLoad.getRoom_id() != null && payLoad.getRoom_id().equals(">_<")) {
            LogUtil.info("XX", "设置已读消息: " + MessageManager.getMsgList().size());
            //设置消息为已读
            messageManager.setReadMessage(payLoad);
        } else {
            LogUtil.info("XX", "存消息: " + payLoad.getId());
            //消息列表
            MessageManager.getMsgList().add(payLoad);
            showNotificationRedDot(true);
        }
        //存储消息
        messageManager.saveMsgList(MessageManager.getMsgList());
        if (baseMessageActivity != null) {
            baseMessageActivity.checkMessage();
        }
    }

    /**
     * Passes 11 to show or 12 to hide the dot to the registered activity; nothing happens when
     * none is registered.
     */
    public void showNotificationRedDot(boolean isShow) {
        if (isShow) {
            if (baseMessageActivity != null) {
                baseMessageActivity.onEventMainThread(11);
            }
        } else {
            if (baseMessageActivity != null) {
                baseMessageActivity.onEventMainThread(12);
            }
        }
    }

}
