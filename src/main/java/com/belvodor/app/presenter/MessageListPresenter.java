/*
 * Listens on the shared MsgReceiver2 instance and, once register has been called, forwards each
 * MsgP to onMessage. checkEmpty asks getMessages for the list and tells the view whether there is
 * anything to show.
 */
package com.belvodor.app.presenter;

import com.app.model.protocol.MsgP;
import com.app.msg.MessageListener;
import com.app.msg.MsgReceiver2;
import com.belvodor.app.callback.EmptyStateView;

import java.util.List;

public class MessageListPresenter {

    private MsgReceiver2 msgService = MsgReceiver2.getInstance();
    private EmptyStateView view;

    private MessageListener<MsgP> msgCallback = new MessageListener<MsgP>() {
        @Override
        public void message(MsgP msg) {
            onMessage(msg);
        }
    };

    public MessageListPresenter(EmptyStateView view) {
        this.view = view;
    }

    public void onMessage(MsgP msgP) {
    }

    public void register() {
        msgService.addListener(msgCallback);
    }

    public List<MsgP> getMessages() {
        return null;
    }

    public MsgP getMessage(int index) {
        return null;
    }

    public void checkEmpty() {
        List<MsgP> messages = getMessages();
        // A null list counts as empty, as does a list with no elements.
        view.setEmpty(messages == null || messages.isEmpty());
    }

}
