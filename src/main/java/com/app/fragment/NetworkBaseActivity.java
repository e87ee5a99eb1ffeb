/*
 * Base fragment that adds network-failure handling, toasts and title-bar helpers for subclasses
 * that supply a presenter through createPresenter. When netUnable finds that the presenter reports
 * no network, it asks the user to open it. If the user agrees, the presenter is destroyed and a
 * Handler loop checks the network every 1200 ms. On success the loop calls onNetRestored; once the
 * limit is reached it offers the system wireless settings instead. The retry Handler, runnable and
 * counter are shared state reset by stopRetry, which also runs in onDestroy, and the title-bar
 * helpers need setRootView to have been called first.
 */
package com.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.ui.DialogClickListener;
import com.app.ui.ToastHelper;

/**
 * 网络支持框架.
 */
public abstract class NetworkBaseActivity extends BaseFragment {

	private View rootView;
	/** 重试恢复网络 **/
	private Handler retryHandler = null;
	private Runnable retryRunnable = null;
	private int retryCount = 0;

	/**
	 * 网络不可用时的处理: 无缓存时弹出打开网络的对话框
	 */
	public void netUnable() {
		// A null presenter or a working network leaves nothing to do.
		final BasePresenter presenter = createPresenter();
		if (null == presenter) {
			return;
		}
		if (presenter.isNetworkAvailable()) {
			return;
		} 
		// 无缓存模式
		dismissLoading();
		showNetDialog(R.string.dialog_title_err_net, R.string.net_unable,
					  R.string.btn_open_net, R.string.btn_open_net_cancel,
					  new DialogClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// which is 0 for the positive button and 1 for the negative, as showNetDialog
					// sends it; 10 checks spaced 1200 ms apart give up after about 10.8 s.
					if (0 == which) { // 打开网络
						createPresenter().destroy();
						startRetry(R.string.net_unable_opening_net, 10);
					}
				}
			});
	}

	public void netUnablePrompt(){
		dismissLoading();
		showToast(R.string.net_unable_prompt);
	}

	public void startRequestData() {

	}

	/**
	 * 数据请求失败 如果失败信息为空，则显示默认提示
	 */
	public void requestDataFail(String msg) {
		dismissLoading();
		// Both null and "" fall back to the default failure message.
		if(TextUtils.isEmpty(msg)){
			showToast(R.string.error_request_fail);
		}else{
			showToast(msg);
		}
	}

	/**
	 * 普通提示消息框
	 * 
	 */
	private void showNetDialog(int titleId, int messageId, int positive_txt_id,
			int nagative_txt_id,final DialogClickListener listener) {
		// No dialog is shown once the host activity is finishing.
		if(!activity.isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(messageId);
			builder.setTitle(titleId);
			// Not cancelable, so only the two buttons close the dialog, and each button reports to
			// the listener.
			builder.setCancelable(false);

			builder.setPositiveButton(positive_txt_id,new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// An exception from the listener on the positive button is printed and
					// swallowed; the negative button has no such guard.
					try {
						listener.onClick(dialog, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(nagative_txt_id,new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					listener.onClick(dialog, 1);
				}
			});
			Dialog dlg = builder.create();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) {
				}
			});
			dlg.show();
		}
	}

	@Override public void showToast(int id) {
		// Resolves the string through the activity's resources, so activity must be set.
		Resources cs = activity.getResources();
		String text = cs.getString(id);
		showToast(text);
	}

	/**
	 * 显示Toast提示
	 */
    @Override public void showToast(String text) {
		// Colours of -1 keep the toast layout's own background colours.
		showToastWithColors(text, -1, -1);
    }

	/**
	 * 在屏幕中央显示指定背景色的Toast提示
	 */
	protected void showToastWithColors(String text, int bgColor, int textBgColor){
		ToastHelper.getInstance().showCustomToast(activity, text,
				R.layout.toast_msg, R.id.txt_toast_message, Gravity.CENTER, bgColor, textBgColor);
	}

    protected void startRetry(final int showMsgId, final int maxCount) {
		// Cancels any pending check and resets the count before a new run, so two runs never
		// overlap.
		prepareRetry();
		// The runnable is built only once, so the showMsgId and maxCount captured on the first
		// call are the ones every later run uses.
		if (retryRunnable == null) {
			retryRunnable = new Runnable() {
				@Override public void run() {
					BasePresenter presenter = createPresenter();
					if (presenter != null) {
						// true when the presenter reports the network available.
						boolean hasCache = presenter.isNetworkAvailable();
						if (hasCache) {
							stopRetry();
							showToast(R.string.net_unable_open_net_success);
							onNetRestored();
						} else {
							retryCount++;
							// With maxCount 10, the count reaches 10 on the tenth failed check,
							// about 10.8 s after the start (checks at 0, 1.2, …, 10.8 s).
							if (retryCount >= maxCount) {
								stopRetry();
								cancelToast();
								showNetDialogIn(R.string.dialog_title_err_net,
										R.string.net_unable_prompt,
										R.string.net_unable_open_netsetting,
										R.string.btn_open_net_cancel,
										activity,
										new DialogClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
											if (0 == which) {
												// 打开系统网络设置
												openWirelessSettings();
											}
										}
									});
								return;
							}
							// 如果当前还未恢复，则继续尝试恢复
							showToast(showMsgId);
							// Reschedules this same runnable 1200 ms later.
							retryHandler.postDelayed(this, 1 * 1200);
						}
					}
				}

			};
		}
		// The first check runs on a later turn of the message loop, not inside this call.
		retryHandler.postDelayed(retryRunnable, 0);
    }

    private void stopRetry() {
		if (retryHandler != null && retryRunnable != null) {
			retryHandler.removeCallbacks(retryRunnable);
		}
		// Resetting here means the next startRetry counts from zero.
		retryCount = 0;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending checks so none run after the fragment is destroyed.
		stopRetry();
	}

	private void prepareRetry() {
		stopRetry();
		if (retryHandler == null) {
			// Created on the thread of the first startRetry call and reused after that.
			retryHandler = new Handler();
		}
	}

	/** 网络已恢复 **/
	protected void onNetRestored() {

	}

	private void showNetDialogIn(int titleId, int messageId, int positive_txt_id,
			int nagative_txt_id, Context ctx, final DialogClickListener listener) {
		// Unlike showNetDialog, this builds on the given context and does not check whether the
		// activity is finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(messageId);
		builder.setTitle(titleId);
		builder.setCancelable(false);
		builder.setPositiveButton(positive_txt_id,
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							listener.onClick(dialog, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(nagative_txt_id,
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onClick(dialog, 1);
					}
				});

		Dialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * 打开系统无线网络设置界面
	 */
	protected void openWirelessSettings() {
		Intent intent;
		// API levels above 10 use the standard wireless-settings action; older ones name the
		// settings activity by component.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings"));
			intent.setAction("android.intent.action.VIEW");
		}
		startActivity(intent);
	}

	protected void setRootView(View rootView) {
		this.rootView = rootView;
	}
	/**
	 * 配置Top文本
	 */
	protected TextView setTopTitle(int strId) {
		// Throws NullPointerException if setRootView was not called or the layout has no
		// txt_top_center.
		TextView tv = (TextView) rootView.findViewById(R.id.txt_top_center);
		tv.setText(strId);
		return tv;
	}

	protected View findViewOf(int resID){
		return rootView.findViewById(resID);
	}

	/**
	 * 显示或隐藏标题栏的返回键
	 */
	protected void setBackVisible(boolean visible) {
		// Both back views are switched and any missing one is skipped; GONE takes them out of the
		// layout instead of only hiding them.
		for (int id : new int[]{R.id.iv_top_left, R.id.view_top_left}) {
			View back = findViewOf(id);
			if (back != null) {
				back.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}
