/*
 * Receives callbacks from the push SDK and forwards their results into the app. A new client id
 * goes to PushMsgManager for storage and binding. A transmitted payload first makes sure the
 * configured background service is running, then is queued on PushMsgManager, whose worker thread
 * later fans it out to listeners. Command results are only turned into log lines, picked by their
 * action code.
 */
package com.app.msg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.model.AppState;
import com.app.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.List;

public class MsgIntentService extends GTIntentService {

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.info("MsgIntentService", " -------> " + clientid);
		// Empty ids are ignored; the "getui" tag is stored as the id's source, and PushMsgManager
		// skips the store and rebind when the id is unchanged.
		if (!TextUtils.isEmpty(clientid))
			PushMsgManager.getInstance().saveClientId(clientid, "getui");
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		LogUtil.info("mira", "推送内容:" + (payload != null ? new String(payload) : null));

		if (payload != null) {

			// Starts the configured service by explicit component and package when it is not among
			// the running services; the payload is queued either way.
			if (!isServiceRunning(context, AppState.getInstance().getConfig().serviceClass.getName())) {
				String act = "action";
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						AppState.getInstance().getConfig().serviceClass.getName()));
				intent.setPackage(context.getPackageName());
				intent.setAction(act);
				context.startService(intent);
			}

			PushMsgManager.getInstance().enqueueBytes(payload);
		}
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param mContext
	 * @param serviceName
	 *            是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context mContext, String serviceName) {
		// Looks only at the first 100 running services the system reports and matches the class
		// name exactly, so a name with a different package, or a service beyond that list, counts
		// as not running; an empty list returns false at once.
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(100);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	@Override
	public void onReceiveOnlineState(Context ctx, boolean online) {
		LogUtil.info("MsgIntentService", "onReceiveCommandResult -> ");
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtil.info("MsgIntentService", "onReceiveCommandResult -> "
				+ cmdMessage);

		int action = cmdMessage.getAction();

		// Each action code is paired with the command subclass it is cast to; any other action is
		// ignored after the log line above.
		if (action == 10009) {
			handleSetTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10006) {
			handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
		}

	}

	private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "设置标签失败, 未知异常";
		// code must be a numeric string, or Integer.valueOf throws; codes not listed, such as
		// 20007, keep the generic failure text set above.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		LogUtil.info("MsgIntentService", "settag result sn = " + sn + ", code = "
				+ code + ", text = " + text);
	}

	private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		LogUtil.info("MsgIntentService", "onReceiveCommandResult -> " + "appid = "
				+ appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
				+ timestamp);
	}

}
