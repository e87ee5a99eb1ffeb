/*
 * Turns raw push payloads into app actions. Registered on PushMsgManager, it parses each payload
 * into MsgP, drops it unless its sid matches the current session, and routes it by the module of
 * its client url. Logout requests and foreground tips are posted to uiHandler, while other
 * messages also go straight to the MsgP listeners on the calling thread. setForeground keeps the
 * shared foreground flag, which both the tip decision and the status report read.
 */
package com.app.msg;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.json.JsonUtil;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.AppState;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.MChatB;
import com.app.util.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MsgReceiver2 implements MessageListener<byte[]> {
	private static MsgReceiver2 instance = null;
	private boolean foreground = false;
	private long lastMsgTime = -1;
	private Set<MessageListener<MChatB>> chatListeners = null;
	/**
	 * Copy-on-write set: a listener is held at most once, and adding or removing during
	 * notifyMsgListeners does not disturb the loop in progress.
	 */
	private Set<MessageListener<MsgP>> msgListeners = new CopyOnWriteArraySet<MessageListener<MsgP>>();


	@Override
	public void message(byte[] msg) {
		handlePayload(msg);
	}

	private MsgReceiver2(){
	}
	
	public static MsgReceiver2 getInstance(){
		if(instance == null)
			instance = new MsgReceiver2();
		return instance;
	}

	public void register(){
		PushMsgManager.getInstance().addListener(this);
		
	}
	
	@Override
	protected void finalize(){
		PushMsgManager.getInstance().removeListener(this);
	}

	public void handlePayload(byte[] payload){
		MsgP msg = JsonUtil.fromJson(new String(payload), MsgP.class);
		// A payload that fails to parse (msg null) or whose sid differs from the current session is
		// dropped.
		if (msg == null || !AppState.getInstance().getSid().equals(msg.getSid())) {
			LogUtil.info("XX", "推送sid不一样");
			return;
		}

		if (!TextUtils.isEmpty(msg.getClient_url()))
			dispatch(msg);
	}

	/**
	 * A users module with any detail other than logout is dropped silently; every other module
	 * goes to deliverMsg.
	 */
	public void dispatch(MsgP msg){
		ClientUrl client_url = new ClientUrl(msg.getClient_url());

		if (client_url.getModule().equals("users")) {
			if (client_url.getModuleDetail().equals("logout"))
				handleLogout(msg);
		} else {
			deliverMsg(msg);
		}
	}

	private void handleLogout(MsgP msg){
		sendUiMessage(4, msg.getSid());
	}
	
	private void deliverMsg(MsgP msg){
		// The tip is shown only while in the foreground (in the background YYServiceMain posts the
		// notification), but listeners are notified in both cases.
		if (foreground) 
			sendUiMessage(9, msg);
		notifyMsgListeners(msg);
	}
	
	/**
	 * uiHandler is built in the constructor with no looper given, so messages run on the thread
	 * that first called getInstance.
	 */
	private void sendUiMessage(int what, Object obj){
		Message message = uiHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}
	
	public void setForeground(boolean isForeground){
		// Reports only on a change. When the handler runs on the same thread as this call, case 8
		// runs after the assignment below and reads the new value, so a switch to background
		// reports "1" and a switch to foreground reports "0".
		if (isForeground != foreground) {
			sendUiMessage(8, null);
		}
		foreground = isForeground;
		ControllerLocator.getAppController().getMsgRouter().setForeground(isForeground);
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				ControllerLocator.getAppController().getMsgRouter().showNotification(msg.obj);
				break;
			case 4:
				ControllerLocator.getAppController().getMsgRouter().logout((String) msg.obj);
				break;
			case 8:
				ControllerLocator.getUserProfileController().reportClientStatus(foreground ? "0" : "1", (DataCallback) null);
				break;
			case 2:
				MChatB chat = (MChatB) msg.obj;
				notifyChatListeners(chat);
				break;
			case 9:
				ControllerLocator.getUserControllerImpl().onPushMessage(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	protected void notifyChatListeners(MChatB chat){
		if (chatListeners != null)
			for (MessageListener<MChatB> listener : chatListeners)
				listener.message(chat);
	}
	
	protected void notifyMsgListeners(MsgP msg){
		if (msgListeners != null)
			for (MessageListener<MsgP> listener : msgListeners)
				listener.message(msg);
	}

	public void addListener(MessageListener<MsgP> listener) {
		msgListeners.add(listener);
	}

	public void removeListener(MessageListener<MsgP> listener) {
		if (msgListeners != null)
			msgListeners.remove(listener);
	}

}
