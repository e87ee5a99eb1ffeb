/*
 * Turns each MChatB that messageListener receives into a what=1 message on handler, and the
 * message body is ignored. handler calls view.refresh, so the view reloads its data on the
 * handler's thread instead of the listener's.
 */
package com.app.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.ControllerLocator;
import com.app.controller.UserProfileController;
import com.app.model.protocol.bean.MChatB;
import com.app.msg.MessageListener;
import com.app.view.BaseView;
import com.app.view.RefreshView;

public class ChatPresenter extends BasePresenter {

    private RefreshView view;
    private UserProfileController userProfileController;

    public ChatPresenter(RefreshView view) {
        this.view = view;
        if (userProfileController == null) {
            userProfileController = ControllerLocator.getUserProfileController();
        }
    }

    // 处理接收到的消息
    private MessageListener<MChatB> messageListener = new MessageListener<MChatB>() {
        @Override
        public void message(MChatB message) {
            handleChat(message);
        }

        private void handleChat(MChatB message) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    };

    /**
     * new Handler() binds to the Looper of the thread that creates the presenter, so refresh runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                view.refresh();
            }
        }
    };


    public int getUnreadCount() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
