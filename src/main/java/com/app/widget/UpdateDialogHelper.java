/*
 * Shows the app-update prompt and, for forced updates, a modal download dialog that follows the
 * download through to installation. showUpdateTipDialog shows the version and feature text; its
 * update button opens showDownloadDialog when force_update is 1, otherwise it queues a notified
 * background download through AppController, and the buttons report 0 for update and 1 for ignore
 * to the listener. showDownloadDialog adds a task to DownloadManager and relays its callbacks
 * through a Handler as messages 0 for done, 1 for failed and 2 for progress, which update the
 * dialog's views. Both dialogs are non-cancelable, are resized to the screen after showing and
 * replace the stored dialog field.
 */
package com.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.core.R;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.AppState;
import com.app.model.protocol.UpdateP;
import com.app.ui.DialogClickListener;
import com.app.util.ApkInstaller;

/**
 * @ClassName: UpdateDialogHelper
 * @Description: 升级的dialog助手
 */
public class UpdateDialogHelper {

	private Dialog dialog;

	private static UpdateDialogHelper instance;

	/**
	 * Created on the first call and reused on every call after that.
	 */
	public static UpdateDialogHelper getInstance() {
		if (instance == null) {
			instance = new UpdateDialogHelper();
		}
		return instance;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @Title: showUpdateTipDialog
	 * @Description: 显示升级信息
	 */
	public void showUpdateTipDialog(final AppController appController,
			final UpdateP update, final DialogClickListener listener) {
		final Activity activity = appController.getCurrentActivity();
		// Nothing is shown for a finishing activity or for an update without a file URL.
		if (activity.isFinishing()) {
			return;
		}
		// 如果没有地址无法升级
		if (TextUtils.isEmpty(update.file_url)) {
			return;
		}
		Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		setDialog(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.update_dialog_tip);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

		TextView txtTitle = (TextView) dialog
				.findViewById(R.id.txt_update_tip_title);
		TextView txtFeature = (TextView) dialog
				.findViewById(R.id.txt_update_tip_feature);
		// Without a version name a default title is used; otherwise the name is formatted into the
		// update_title string.
		if (txtTitle != null) {
			// 标题
			if (TextUtils.isEmpty(update.version_name)) {
				txtTitle.setText(activity.getResources().getString(
						R.string.update_title_default));
			} else {
				txtTitle.setText(String.format(activity.getResources()
						.getString(R.string.update_title), update.version_name));
			}
		}
		if ((txtFeature != null) && (!TextUtils.isEmpty(update.feature))) {
			txtFeature.setText(Html.fromHtml(update.feature));
			// Text longer than 200 characters gets a scrolling movement method so that all of it
			// can be scrolled into view.
			if (update.feature != null && update.feature.length() > 200) {
				txtFeature.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			}
		}

		// 下载按钮
		Button btnDown = (Button) dialog
				.findViewById(R.id.btn_update_tip_update);
		Button btnIngore = (Button) dialog
				.findViewById(R.id.btn_update_tip_ignore);
		// 是否显示忽略按钮
		if (update.force_update == 1) {
			// A forced update, where force_update is 1, hides the ignore button, so updating is
			// the only way out of the dialog.
			btnIngore.setVisibility(View.GONE);
		} else {
			btnIngore.setVisibility(View.VISIBLE);
		}

		// 取消按钮
		btnIngore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 关闭提示框
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(null, 1);
				}
			}
		});
		// 下载按钮
		btnDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forced updates switch to the blocking download dialog; other updates become an
				// auto-installing download with a notification, and the user can carry on.
				if (update.force_update == 1) {
					// 强制升级显示下载进度条
					showDownloadDialog(appController, update);
				} else {
					// 如果不是强制升级添加到下载列表中
					DownloadTask task = new DownloadTask();
					task.setShowNotify(true);
					task.setName(ApkInstaller.getAppName(activity) + " " + update.version_name);
					// The URL is normalized by formatUrl and written back into update, so later
					// use of this object sees the formatted address.
					update.file_url = AppState.getInstance().formatUrl(update.file_url);
					task.setUrl(update.file_url);
					task.setAutoInstall(true);
					task.setIcon(AppState.getInstance().getConfig().iconRes);
					appController.startDownload(task);
				}
				// 关闭提示框
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(null, 0);
				}
			}
		});

		try {
			// A BadTokenException here means the window token is not valid for showing a dialog,
			// so the method returns before resizing.
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			return;
		}
		// 获取Dialog所在的窗体
		Window dialogWindow = dialog.getWindow();
		// 获取窗体的属性（也就是LayoutParams),通过修改Dialog的width为屏幕宽度的0.9或0.5倍来自定义dialog
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		int height = dm.heightPixels; // 获取屏幕高度
		int width = dm.widthPixels;
		// Portrait screens use 90% of the width and landscape 50%, with the height at 60% of the
		// screen: 1080x1920 gives 972 by 1152, and 1920x1080 gives 960 by 648.
		if (width < height) {
			lp.width = (int) (width * 0.9);
		} else {
			lp.width = (int) (width * 0.5);
		}
		lp.height = (int) (height * 0.6);
		// 将属性设置给窗体
		dialogWindow.setAttributes(lp);
	}

	/**
	 * @Title: showDownloadDialog
	 * @Description: 显示下载页面
	 */
	@SuppressLint("HandlerLeak")
	public void showDownloadDialog(final AppController appController,
			final UpdateP update) {
		final Activity activity = appController.getCurrentActivity();
		if (activity.isFinishing()) {
			return;
		}
		// 如果没有地址无法升级
		if (TextUtils.isEmpty(update.file_url)) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		setDialog(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.update_dialog_down);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		
		final TextView txtTitle = (TextView) dialog
				.findViewById(R.id.txt_update_down_title);
		final TextView txtDownTime = (TextView) dialog
				.findViewById(R.id.txt_update_down_time);
		final TextView txtDownSpeed = (TextView) dialog
				.findViewById(R.id.txt_update_down_speed);
		final Button btnInstall = (Button) dialog
				.findViewById(R.id.btn_update_down_install);
		// The install button stays hidden until the download-complete message arrives.
		btnInstall.setVisibility(View.GONE);
		// 显示进度条
		final ProgressBar pgbDown = (ProgressBar) dialog
				.findViewById(R.id.pgb_update_down);
		pgbDown.setMax(100);
		// Unlike the tip dialog, this title puts V in front of the version name.
		String versionName = "V" + update.version_name;
		String title = TextUtils.isEmpty(update.version_name) ? activity
				.getResources().getString(R.string.update_title_default)
				: String.format(activity.getResources().getString(
						R.string.update_title_down), versionName);
		if (txtTitle != null) {
			// 标题
			txtTitle.setText(title);
		}
		// The Handler is bound to the Looper of the thread that creates it, so download callbacks
		// from any thread reach the dialog's views only through this handler.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 swaps the progress, time and speed for the install button and a
				// success title; 1 closes the dialog and shows a toast; 2 updates progress, time
				// and speed.
				if (msg.what == 0) {
					// 下载完成
					if (msg.obj != null) {
						final DownloadTask task = (DownloadTask) msg.obj;
						// 按钮显示出来
						btnInstall.setVisibility(View.VISIBLE);
						pgbDown.setVisibility(View.GONE);
						txtDownTime.setVisibility(View.GONE);
						txtDownSpeed.setVisibility(View.GONE);
						String success = String.format(
								activity.getString(R.string.update_down_success),
								task.getName());
						txtTitle.setText(success);
					}
				} else if (msg.what == 1) {
					dialog.dismiss();
					// 下载失败, 提示
					Toast.makeText(activity, activity.getString(R.string.update_fail),
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 2) {
					if (msg.obj != null) {
						final DownloadTask task = (DownloadTask) msg.obj;
						// 设置百分比
						int percent = task.getTotalSize() > 0 ? (int) ((task.getCurrentSize() * 100L) / task
								.getTotalSize()) : 0;
						// Long arithmetic again: 2,500,000 of 10,000,000 sets 25, and a total of 0
						// sets 0.
						pgbDown.setProgress(percent);
						// 计算剩余时间 (unknown while the speed is still 0)
						if (task.getSpeed() > 0) {
							String result = ApkInstaller.formatTime(
									(int) ((task.getTotalSize() - task
											.getCurrentSize()) / task.getSpeed()),
									activity.getString(R.string.notify_time_second),
									activity.getString(R.string.notify_time_minute));
							// 下载剩余时间
							txtDownTime.setText(result);
						}
						// Speed is written on every update, even while it is 0, whereas the
						// remaining time keeps its last value until the speed turns positive.
						String result = ApkInstaller.formatSpeed(task.getSpeed());
						// 下载速度
						txtDownSpeed.setText(result);
					}
				}
			}
		};
		final DownloadTask task = new DownloadTask();
		task.setName("V" + update.version_name);
		// 处理一下url
		update.file_url = AppState.getInstance().formatUrl(update.file_url);
		task.setUrl(update.file_url);
		DownloadManager.getInstance().addTask(task, new DownloadListener() {
			@Override
			public void onDownloadUpdated(DownloadTask task) {
				// 下载进度比改变时触发
				Message msg = new Message();
				msg.what = 2;
				msg.obj = task;
				handler.sendMessage(msg);
			}

			// The installer is launched as soon as the download succeeds, before the task is
			// removed and message 0 is sent; the install button shown afterwards launches it
			// again.
			@Override
			public void onDownloadSuccessed(DownloadTask task) {
				// 下载完成
				ApkInstaller.install(activity, task.getFilePath());
				DownloadManager.getInstance().removeTask(task);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = task;
				handler.sendMessage(msg);
			}

			@Override
			public void onDownloadStart(DownloadTask task) {
			}

			@Override
			public void onDownloadPaused(DownloadTask task) {

			}

			@Override
			public void onDownloadResumed(DownloadTask task) {

			}

			@Override
			public void onDownloadCanceled(DownloadTask task) {

			}

			@Override
			public void onDownloadFailed(DownloadTask task) {
				// The failed task is removed from the manager before message 1 closes the dialog.
				DownloadManager.getInstance().removeTask(task);
				// 下载失败
				handler.sendEmptyMessage(1);
			}
		});
		// 安装按钮
		btnInstall.setOnClickListener(new OnClickListener() {
			// Tapping install closes the dialog, starts the installer with the downloaded file and
			// then ends the process with System.exit(0).
			@Override
			public void onClick(View v) {
				// 下载完成 关闭自己
				dialog.dismiss();
				// 安装下载好的更新包
				ApkInstaller.install(activity, task.getFilePath());
				// 强制升级，自动退出
				System.exit(0);
			}
		});

		dialog.show();
		// 获取Dialog所在的窗体
		Window dialogWindow = dialog.getWindow();
		// 获取窗体的属性（也就是LayoutParams),通过修改Dialog的width为屏幕宽度的0.9或0.5倍来自定义dialog
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int height = dm.heightPixels; // 获取屏幕高度
		int width = dm.widthPixels;
		// Only the width is changed here, using the same 90% or 50% rule; the height keeps
		// whatever the window attributes already hold.
		if (width < height) {
			lp.width = (int) (width * 0.9);
		} else {
			lp.width = (int) (width * 0.5);
		}
		// 将属性设置给窗体
		dialogWindow.setAttributes(lp);
	}
}
