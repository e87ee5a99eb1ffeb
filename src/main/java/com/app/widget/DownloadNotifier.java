/*
 * Shows and updates one custom-layout status-bar notification per download task, keyed by the task
 * id. notifyProgress builds the notification the first time a task id is seen and caches it in
 * notificationMap; on every call it hands the notification to updateNotification, which rewrites
 * the title, time, speed and progress bar from the task's status and reposts it under the same id.
 * cancelNotification takes it off the status bar and out of the cache, so a later progress call
 * for that id builds a new one.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.download.DownloadTask;
import com.app.util.ApkInstaller;

import java.util.HashMap;

/**
 * 下载消息通知管理
 */
public class DownloadNotifier {
	private Context appContext;
	private NotificationManager notificationManager;

	public final int baseNotificationId = 10000;

	private HashMap<Integer, Notification> notificationMap = null;
	private HashMap<Integer, Notification> notificationBackup = null;

        /** 系统小图标 */
	private int smallIcon = 0;
        /** 默认大图标 */
	private int defaultIcon = -1;
	private int avatarIcon = -1;

	private int maxProgress = 10000;
        
	/** 振动器 */
	private Vibrator vibrator = null;
	long[] vibratePattern = { 100, 300 };

        
	/**
	 * 通知构造
	 */
	public DownloadNotifier(Context appContext, int smallIconRes, int iconRes) {
		this.appContext = appContext.getApplicationContext();
		this.notificationManager = (NotificationManager) this.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		smallIcon = smallIconRes;
		defaultIcon = iconRes;
                avatarIcon = ControllerFactory.getAppController().getAppModel().iconRes;
		try {
			vibrator = (Vibrator) appContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			vibrator = null;
		}
	}

	/**
	 * The map is created lazily, and both public entry points call this first so neither meets a
	 * null map.
	 */
	private void ensureNotificationMap() {
		if (notificationMap == null) {
			notificationMap = new HashMap<Integer, Notification>();
		}
	}
	

	/**
	 * 通知进度
	 * 
	 * @param task
	 */
	public void notifyProgress(final DownloadTask task) {
		ensureNotificationMap();
		Notification ntf = this.notificationMap.get(task.getId());
		if (ntf == null) {
			ntf = new Notification();
			// An icon of -1 means the task has none, so the system download icon is used both in
			// the status bar and inside the layout.
			if(task.getIcon() == -1){
			    ntf.icon = android.R.drawable.stat_sys_download;
			}else{
			    ntf.icon = task.getIcon();
			}
			
			final RemoteViews views = new RemoteViews(appContext.getPackageName(),
					R.layout.notification_down);
			if(task.getIcon() == -1){
				views.setImageViewResource(R.id.img_icon, android.R.drawable.stat_sys_download);
			}else{
				views.setImageViewResource(R.id.img_icon, task.getIcon());
			}
			// The bitmap arrives through a callback and only changes the RemoteViews; it shows up
			// when updateNotification next posts the notification.
			if(!TextUtils.isEmpty(task.getIconUrl())){
				ControllerFactory.getImageController().loadBitmap(task.getIconUrl(),
						new DataCallback() {
					@Override
					public void dataCallback(Object obj) {
						showBitmap((Bitmap)obj);
					}
					
					public void showBitmap(Bitmap bitmap) {
						views.setImageViewBitmap(R.id.img_icon, bitmap);
					}
				});
			}
        	String title = appContext.getString(R.string.notify_down) + task.getName(); 
			views.setTextViewText(R.id.txt_download_name, title);

			ntf.contentView = views;
			// 提示文字
			ntf.tickerText = title;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + task.getFilePath()),
					"application/vnd.android.package-archive");
			// The task id doubles as the request code, so each task gets its own PendingIntent;
			// tapping asks the system to open the downloaded file as an APK package.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
					task.getId(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			ntf.contentIntent = pendingIntent;

			this.notificationMap.put(task.getId(), ntf);
		}
		updateNotification(task, ntf);
	}

        
	private void updateNotification(DownloadTask task, Notification ntf) {
            
		// Only notifications with a content view are redrawn and posted; failure turns the title
		// red and blanks time and speed, success shows the install hint instead of the time.
		if (ntf.contentView != null) {
			// 错误无法下载
			if (task.getStatus() == DownloadTask.STATUS_FAILED) {
	        	String title = appContext.getString(R.string.notify_down_fail) + task.getName(); 
				ntf.contentView.setTextViewText(R.id.txt_download_name, title);
				ntf.contentView.setTextColor(R.id.txt_download_name, 
						Color.RED);
				ntf.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, "");
				ntf.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
			} else {
				// 下载完成
				if (task.getStatus() == DownloadTask.STATUS_SUCCESS) {
		        	String title = appContext.getString(R.string.notify_down_success) + task.getName(); 
					ntf.contentView.setTextViewText(R.id.txt_download_name, title);
					ntf.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, 
							appContext.getString(R.string.notify_down_install));
					ntf.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
				} else {
					// Remaining time and speed are written only once the speed is positive, which
					// also keeps the division off zero: 7,500,000 left at a speed of 500,000
					// passes 15 to formatTime.
					if (task.getSpeed() > 0) {
						// 计算剩余时间
						String result = ApkInstaller.formatTime(
								(int) ((task.getTotalSize() - task
										.getCurrentSize()) / task.getSpeed()),
								appContext.getString(R.string.notify_time_second),
								appContext.getString(R.string.notify_time_minute));
						// 下载剩余时间
						ntf.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, result);
						result = ApkInstaller.formatSpeed(task.getSpeed());
						// 设置下载速度
						ntf.contentView.setTextViewText(R.id.txt_update_notification_speed, result);
					}
				}
						
				// 进度条
				int percent = task.getTotalSize() > 0 ? (int) ((task.getCurrentSize() * 100L) / task
						.getTotalSize()) : 0;
				// Multiplying by 100L makes the arithmetic long before dividing: 2,500,000 of
				// 10,000,000 gives 25, and a total of 0 gives 0. The failed branch skips this,
				// leaving the bar where it was.
				ntf.contentView.setProgressBar(R.id.pgb_update_notification, 100,
						percent, false);
			}
			
			// Posting with an id that is already showing replaces that notification instead of
			// adding a second one.
			this.notificationManager.notify(task.getId(), ntf);
		}
	}

        
	/**
	 * 取消通知提示
	 */
        public void cancelNotification(DownloadTask task) {
		ensureNotificationMap();
		// Dropping the cached entry means the next notifyProgress for this id starts from a fresh
		// notification.
		this.notificationManager.cancel(task.getId());
		this
		.notificationMap.remove(task.getId());
	}
}
