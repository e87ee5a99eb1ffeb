/*
 * Turns incoming push messages into custom-layout status-bar notifications that send a broadcast
 * when tapped. pushMessage passes only messages flagged for notification to showMessage, which
 * copies the message fields into a PushForm, reads the user's sound and vibration settings and
 * calls createNotification. That builds a fresh notification under an id hashed from the message
 * id; loadAvatarAndApply then sets the avatar, and applyNotification fills in the text, sound,
 * vibration, lights and tap intent before posting. The notifications and pushMessages maps and
 * pendingCount record what is showing, so cancelNotification and cancelAll can clear it.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.AppState;
import com.app.model.form.PushForm;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.SysConfigB;
import com.app.util.LogUtil;
import com.base.app.edu.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 推送消息通知管理
 */
public class PushNotifier {

	private Context appContext;
	private NotificationManager notificationManager;
	private SharedPreferences preferences;
        /** 系统配置 */
	private SysConfigB config = null;

        /** 消息项指定FLAG */
	private int pushFlags = 0;
        /** 小图标 */
	private int smallIcon = -1;
	private int avatarFallbackRes = -1;
        
	/**
	 * Both maps are keyed by the push id from createNotification, and the cancel methods remove
	 * from both together.
	 */
	private HashMap<Integer, Notification> notifications = new HashMap<Integer, Notification>();
	private HashMap<Integer, PushForm> pushMessages = new HashMap<Integer, PushForm>();

        /** 系统震动 */
	private Vibrator vibrator = null;
	long[] vibratePattern = { 100, 300 };

        /** 通知数量 */
	private int pendingCount = 0;
	private Resources resources;

	public PushNotifier(Context appContext, int flags, int iconRes) {
		this.appContext = appContext.getApplicationContext();
		this.resources = this.appContext.getResources();
		this.notificationManager = (NotificationManager) this.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A default SysConfigB whose isSound and isVibrate results gate sound and vibration in
		// applyNotification, on top of the per-call flags.
		this.config = new SysConfigB();
		this.pushFlags = flags;
		this.smallIcon = iconRes;
		this.avatarFallbackRes = ControllerFactory.getAppController().getAppModel().iconRes;
		try {
			vibrator = (Vibrator) appContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			vibrator = null;
		}
		preferences = appContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
	}

        
	public void pushMessage(MsgP message, boolean isNotify) {
		if (isNotify) {

			showMessage(message);
		}
	}

	private void showMessage(MsgP message) {
		// Counted before the notification is built; cancelNotification decrements it and cancelAll
		// resets it to 0.
		pendingCount++;
		PushForm form = new PushForm();
		form.setCreatedAt(message.getCreated_at());
		form.setClientUrl(message.getClient_url());
		form.setId(message.getId());
		form.setPushCode(message.getPush_code());
		// Both settings are read from the private preferences file named setting and count as on
		// when never stored; lights are always requested for push messages.
		boolean sound = preferences.getBoolean("notifySound", true);
		boolean vibrate = preferences.getBoolean("notifyVibrator", true);
		// The body serves as both the detailed text and the ticker, and the middle title is passed
		// as an empty string.
		createNotification(message.getTitle(),
                        "",
				message.getBody(), message.getBody(), message.getIcon_url(),
				sound, vibrate, true, form);
	}

	/**
	 * 
	 * @param title
	 *            大标题
	 * @param desc
	 *            标题
	 * @param txttitle
	 *            详细描述
	 * @param text
	 *            提示文字
	 * @param iconUrl
	 *            icon url
	 * @param isNeedSound
	 * @param isNeedVibrate
	 * @param isNeedLight
	 * @param extra
	 */
	public void createNotification(String title, String desc, String txttitle,
			String text, String iconUrl, boolean isNeedSound,
			boolean isNeedVibrate, boolean isNeedLight, PushForm extra) {
		// The id is the hash of the message id's text, so a message id 42 becomes "42" and then
		// 1662; a repeated message id lands in the same slot and replaces the earlier
		// notification.
		int pushId = String.valueOf(extra.getId()).hashCode();
		Notification nf = this.notifications.get(pushId);
		// A new notification is built on every call, and the cache entry under this id is
		// overwritten with it.
		nf = new Notification();
		nf.icon = this.smallIcon;
		final RemoteViews contentView = new RemoteViews(
				appContext.getPackageName(), R.layout.push_notify);
		nf.contentView = contentView;
		this.notifications.put(pushId, nf);
		loadAvatarAndApply(title, desc, txttitle, text, iconUrl, pushId, nf,
				isNeedSound, isNeedVibrate, isNeedLight, extra);
	}

	/**
	 * 
	 * @param title
	 *            大标题
	 * @param desc
	 *            标题
	 * @param txttitle
	 *            详细描述
	 * @param text
	 *            提示文字
	 * @param iconUrl
	 *            icon url
	 * @param pushId
	 * @param nf
	 * @param isNeedSound
	 * @param isNeedVibrate
	 * @param isNeedLight
	 * @param extra
	 */

	public void loadAvatarAndApply(final String title, final String desc,
			final String txttitle, final String text, String iconUrl,
			final int pushId, final Notification nf, final boolean isNeedSound,
			final boolean isNeedVibrate, final boolean isNeedLight,
			final PushForm extra) {
		// 有指定头像资源时直接使用

		if (avatarFallbackRes > -1) {
			// A non-negative app icon resource takes priority over the URL, so the remote image is
			// loaded only when that resource is negative.
			nf.contentView.setImageViewResource(R.id.img_push_notify_avatar,
					avatarFallbackRes);
			applyNotification(title, desc, txttitle, text, pushId, nf,
					isNeedSound, isNeedVibrate, isNeedLight, extra);
			return;
		}
		if (!TextUtils.isEmpty(iconUrl)) {
			try {
				String imagUrl = AppState.getInstance().formatUrl(iconUrl);
				// Posting waits for the image callback; a null bitmap falls back to the app icon,
				// so the notification is still shown.
				ControllerFactory.getImageController().loadBitmap(
						imagUrl, new DataCallback() {
					
					@Override
					public void dataCallback(Object obj) {
						applyBitmap((Bitmap)obj);
					}
					
					public void applyBitmap(Bitmap bitmap) {
						if (bitmap == null) {
							nf.contentView.setImageViewResource(
									R.id.img_push_notify_avatar,
									ControllerFactory.getAppController().getAppModel().iconRes);
						} else {
							nf.contentView.setImageViewBitmap(
									R.id.img_push_notify_avatar,
									bitmap);
						}
						applyNotification(title, desc, txttitle, text, pushId,
								nf, isNeedSound, isNeedVibrate, isNeedLight,
								extra);
					}
				});
			} catch (Exception e) {
				// If starting the load throws, the app icon is used and the notification is posted
				// at once.
				if (LogUtil.DEBUG) {
					e.printStackTrace();
				}
				nf.contentView.setImageViewResource(
						R.id.img_push_notify_avatar,
						ControllerFactory.getAppController().getAppModel().iconRes);
				applyNotification(title, desc, txttitle, text, pushId, nf,
						isNeedSound, isNeedVibrate, isNeedLight, extra);
			}
		} else {
			nf.contentView.setImageViewResource(
					R.id.img_push_notify_avatar,
					ControllerFactory.getAppController().getAppModel().iconRes);
			applyNotification(title, desc, txttitle, text, pushId, nf,
					isNeedSound, isNeedVibrate, isNeedLight, extra);
		}

	}

	/**
	 * 显示notification
	 * 
	 * @param title
	 * @param desc
	 * @param txttitle
	 * @param text
	 * @param pushId
	 * @param nf
	 * @param isNeedSound
	 * @param isNeedVibrate
	 * @param isNeedLight
	 * @param extra
	 */
	private void applyNotification(String title, String desc, String txttitle,
			String text, int pushId, Notification nf, boolean isNeedSound,
			boolean isNeedVibrate, boolean isNeedLight, PushForm extra) {

		Spanned descString = null;
		Spanned textString = null;

		// desc and txttitle are parsed as HTML, so markup in them is rendered; the big title
		// changes only when it is non-empty.
		descString = Html.fromHtml(desc);

		textString = Html.fromHtml(txttitle);

		if (!TextUtils.isEmpty(title)) {
			nf.contentView.setTextViewText(R.id.txt_push_notify_title_big,
					title);
		}
		nf.contentView.setTextViewText(R.id.txt_push_notify_title, descString);
		nf.contentView.setTextViewText(R.id.txt_push_notify_desc, textString);

		if (!TextUtils.isEmpty(text)) {
			nf.tickerText = text;
		}
		// 是否需要声音
		if (isNeedSound && config.isSound()) {
			// Sound needs both the caller's flag and the config, and the packaged notify_sound raw
			// resource is set as the sound URI.
			nf.defaults |= Notification.DEFAULT_SOUND;
			// 默认声音提示音
			nf.sound = Uri.parse("android.resource://"
					+ appContext.getPackageName() + "/" + R.raw.notify_sound);
		}

		// 是否需要震动
		if (isNeedVibrate && config.isVibrate()) {
			// Without a vibrator service the system default vibration is used; otherwise the
			// device waits 100 ms and vibrates 300 ms once, since -1 means no repeat, and this
			// happens before the notification is posted.
			if (vibrator == null) {
				nf.defaults |= Notification.DEFAULT_VIBRATE;
			} else {
				vibrator.vibrate(vibratePattern, -1);
			}
		}
		// 灯光
		if (isNeedLight) {
			nf.defaults |= Notification.DEFAULT_LIGHTS;
		}
		// 出现时间
		nf.when = System.currentTimeMillis();
		// 设置intent
		Intent intent = new Intent(appContext.getPackageName() + ".action.notification");
		// The tap sends a broadcast whose action is the package name plus .action.notification,
		// carrying the PushForm under the key param.
		if (extra != null) {
			Bundle args = new Bundle();
			args.putSerializable("param", extra);
			intent.putExtras(args);
		}
		pushMessages.put(pushId, extra);
		// Using pushId as the request code keeps each message's PendingIntent apart, and
		// FLAG_UPDATE_CURRENT refreshes its extras when an id repeats.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
				pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		nf.contentIntent = pendingIntent;
		// 发送消息
		try {
			// A failure while posting is only printed in debug builds, and the entries stay in
			// both maps.
			this.notificationManager.notify(pushId, nf);
		} catch (Exception e) {
			if (LogUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消通知提示
	 */
        public void cancelNotification(int pushId) {
		this.notificationManager.cancel(pushId);
		this.notifications.remove(pushId);
		pushMessages.remove(pushId);
		// The counter is decremented on every call, whether or not the id was tracked.
		pendingCount--;
	}

	public void cancelAll(int resendPushId) {

		if (notifications != null) {
			Iterator<Integer> it = notifications.keySet().iterator();
			// Both branches cancel every tracked id and empty both maps, so resendPushId does not
			// change the outcome.
			if (resendPushId >= 0) {
				while (it.hasNext()) {
					int pushId = it.next();
					this.notificationManager.cancel(pushId);
				}
				notifications.clear();
				pushMessages.clear();
			} else {

				while (it.hasNext()) {
					int pushId = it.next();

					this.notificationManager.cancel(pushId);
				}
				notifications.clear();
				pushMessages.clear();
			}
		}
		// The counter is reset even when no notifications were tracked.
		pendingCount = 0;
	}
}
