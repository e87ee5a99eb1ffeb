/*
 * Buffers raw push payloads, delivers them to listeners on its own worker thread, and acknowledges
 * them to the server in batches. enqueueBytes fills pendingBytes; after start has initialized the
 * push SDK, the worker drains it, notifying listeners and queuing each parsed MsgP in pendingMsgs.
 * Once no payload has arrived for 10 seconds, the worker asks the handler to send the queued ids
 * and push codes as "arrived". lastActivityTime, shared by both sides, records when that
 * acknowledgement is due.
 */
package com.app.msg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.json.JsonUtil;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.AppState;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.util.LogUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public class PushMsgManager extends MsgPublisher<byte[]>{
	private static PushMsgManager instance = null;
	private boolean running = false;
	private ConcurrentLinkedDeque<byte[]> pendingBytes = null;
	private Thread workerThread = null;
	/**
	 * 0 means no acknowledgement is due; otherwise it holds the time of the latest drained
	 * payload.
	 */
	private long lastActivityTime = 0;
	private ConcurrentLinkedDeque<MsgP> pendingMsgs = new ConcurrentLinkedDeque<MsgP>();
	private Handler handler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				if (pendingMsgs.size() > 0) {
					boolean firstTimeIncludeSeparator = true;
					StringBuilder pushCodes = new StringBuilder();
					StringBuilder msgIds = new StringBuilder();
					// Snapshot: messages queued while the request is in flight are not removed by
					// the success path and wait for a later flush.
					final List<MsgP> sent = new ArrayList<MsgP>(pendingMsgs);
					for (MsgP msgp : sent) {
						// A separator is added before every entry but the first, even when its
						// push code is empty, so codes A, empty, C on ids 1, 2, 3 give "A,,C" and
						// "1,,3", keeping positions aligned.
						if (!firstTimeIncludeSeparator) {
							pushCodes.append(",");
							msgIds.append(",");
						} else {
							firstTimeIncludeSeparator = false;
						}
						if (TextUtils.isEmpty(msgp.getPush_code()))	
							continue;
						pushCodes.append(msgp.getPush_code());
						msgIds.append(msgp.getId());
					}
					LogUtil.info("mira",
							"所有消息id:" + msgIds.toString() + " code:"
									+ pushCodes.toString());
					// Acknowledges the batch; it stays queued, and is sent again each second, until
					// the server answers OK.
					api.submitForm(msgIds.toString(), pushCodes.toString(),
							"arrived", new DataCallback() {
								@Override
								public void dataCallback(Object result) {
									handleGeneralResult((GeneralResultP) result);
								}

								public void handleGeneralResult(
										GeneralResultP resultObj) {
									if (resultObj != null) {
										if (resultObj.getError_code() == resultObj.K_OK) {
											// Once nothing is left, resetting to 0 stops the worker
											// from asking for another flush until a new payload
											// arrives; one queued meanwhile keeps its time.
											pendingMsgs.removeAll(sent);
											if (pendingMsgs.isEmpty())
												lastActivityTime = 0;
										}
									}
								}
							});

				}
				break;
			default:
				break;
			}
		}
	};
	private AppController api = ControllerFactory.getAppController();

	private PushMsgManager() {
		pendingBytes = new ConcurrentLinkedDeque<byte[]>();
	}
	
	public static PushMsgManager getInstance(){
		if (instance == null)
			instance = new PushMsgManager();
		return instance;
	}
	public void saveClientId(String clientid,String from){
		
		String old = AppState.getInstance().getClientId();
		// An unchanged non-empty id is a no-op; any other id, including the first, is stored with
		// its source and the push binding is refreshed.
		if (!TextUtils.isEmpty(old) && old.equals(clientid)) {
			
		} else{
			AppState.getInstance().setClientId(clientid,from);
			api.getPushController().bindPushCid();
		}
	}

	public void enqueueBytes(byte[] bytes){
		if (bytes != null)
			pendingBytes.add(bytes);
	}
	
	@Override
	public void start() {
		// Guarded by running, so repeated start calls do not reinitialize the SDK or spawn another
		// worker.
		if (!running) {
			running = true;
			Context ctx = AppState.getInstance().getContext();
			PushManager.getInstance().initialize(ctx, null);
			PushManager.getInstance().registerPushIntentService(ctx,
					AppState.getInstance().getConfig().pushIntentServiceClass);
			LogUtil.debug("getuiService....start");
			startWorker();
			
			if (LogUtil.DEBUG)
				LogUtil.info("msg", "startMsgService");
		}
	}

	private void startWorker(){
		if (workerThread == null || !workerThread.isAlive()) {
			
			workerThread = new Thread() {
				@Override
				public void run() {
					try {
						while (running) {
							long now = System.currentTimeMillis();
							if (pendingBytes.size() > 0) {
								byte[] bytes = pendingBytes.removeFirst();
								notifyListeners(bytes);
								MsgP msgp = (MsgP) JsonUtil.fromJsonBytes(bytes, MsgP.class);
								// A payload that fails to parse still reaches listeners above but
								// is never queued for acknowledgement.
								enqueueMsg(msgp);
								lastActivityTime = now;
							} else {
								// Example: with the last payload at 5000 ms, the check first
								// passes at or after 15000 ms; a busy queue never reaches this
								// branch, so flushing waits until it drains.
								if (now - lastActivityTime >= 10000 && lastActivityTime != 0) {
									
									Message message = handler.obtainMessage();
									message.what = 5;
									message.sendToTarget();
								}
								try {
									Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									if (LogUtil.DEBUG) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						if (LogUtil.DEBUG) {
							e.printStackTrace();
						}
						// Starts a fresh worker to keep the loop alive after any exception; this
						// one ends.
						workerThread = null;
						startWorker();
					}
				}
			};

			workerThread.start();
		}
	}

	private void enqueueMsg(MsgP msgp) {
		if (msgp != null)
			pendingMsgs.add(msgp);
	}
}
