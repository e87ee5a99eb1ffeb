/*
 * Handles app-wide user events and shows pushed messages as a banner laid over the top of the
 * screen. Each incoming MsgP is queued in pendingMsgs; showNextTip takes the head, loads its icon
 * and adds the banner window, and hideTip removes the banner and starts the next one. The showing
 * flag keeps it to one banner at a time, and paused holds the queue while setPaused(true) is in
 * effect. A banner closes on a click, after a fixed delay, or when its hide animation ends, and
 * each of these paths goes through hideTip. The class also opens MainActivity for navigation and
 * opens web pages through WebActivity.
 */
package com.belvodor.app.edu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.impl.UserControllerImpl;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.base.BaseBean;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.MsgP;
import com.app.presenter.ImagePresenter;
import com.app.util.ApkInstaller;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.views.NotificationPopupWindow;
import com.belvodor.app.views.TipRelativeLayout;

import java.util.LinkedList;

public class PopupTipManager extends UserControllerImpl {
	/**
	 * First-in, first-out queue of messages waiting for a banner; onPushMessage fills it and
	 * showNextTip drains it one message at a time.
	 */
	private LinkedList<MsgP> pendingMsgs = new LinkedList<MsgP>();
	/**
	 * True from the moment a message is taken for display until its banner view is removed,
	 * including the time its icon is still loading.
	 */
	private boolean showing = false;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	private View tipView;
	private boolean paused = false;
	private AlertDialog alertDialog = null;
	private Handler handler = new Handler();
	private NotificationPopupWindow tipDialog;

	/**
	 * Auto-hide task, posted when a banner appears and cancelled at the start of hideTip, so an
	 * old timer cannot close a later banner.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideTip();
		}
	};

	private ImagePresenter imageHelper = new ImagePresenter(R.mipmap.ic_launcher);

	@Override
	public void openUrl(String url, boolean needLogin) {
		startActivityWithUrl(WebActivity.class, url, needLogin);
	}

	@Override
	public void setPaused(boolean paused) {
		// paused is set before hideTip runs, so hideTip sees it and does not start the next queued
		// banner.
		this.paused = paused;
		if (paused && showing) {
			hideTip();
			showing = false;
		} else if (!paused && !showing && pendingMsgs.size() > 0) {
			showNextTip();
		}
	}

	@Override
	public void onPushMessage(Object content) {
		if (content instanceof MsgP) {
			MsgP msg = (MsgP) content;
			// While tipDialog is showing, incoming messages are dropped rather than queued.
			if (tipDialog != null && tipDialog.isShowing())
				return;
			pendingMsgs.add(msg);
			if (!showing) {
				showNextTip();
			}
		}
	}

	@Override
	public void onPushError(Object errorBean) {

	}

	@Override
	public void openMain(BaseBean object) {
		if (object == null) {
			startActivityWithParam(MainActivity.class, object, true);
		} else {
			Context context = AppState.getInstance().getContext();
			Intent intent = new Intent();
			attachParam(object, intent);
			// NEW_TASK lets startActivity succeed even when the stored context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, MainActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void navigate(Object data) {
		// Data that is not a BaseBean becomes null and takes the null branch of openMain.
		openMain(data instanceof BaseBean ? (BaseBean) data : null);
	}

	@Override
	public void navigate(BaseBean baseBean) {
		openMain(baseBean);
	}

	private static void attachParam(BaseBean param, Intent it) {
		if (param != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("param", param);
			it.putExtras(bundle);
		}
	}

	@Override
	public void onAppStart() {

	}

	@Override
	public void onLogout() {
		
	}

	private void showNextTip() {
		if (!showing) {
			// Set before the asynchronous icon load, so pushes that arrive meanwhile are queued
			// instead of starting a second banner.
			showing = true;
			// Every caller reaches this point with at least one queued message, so removeFirst
			// does not meet an empty list.
			final MsgP msgP = pendingMsgs.removeFirst();
			imageHelper.loadBitmap(msgP.getIcon_url(), new DataCallback<Bitmap>() {
				@Override
				public void dataCallback(Bitmap object) {
					showTipWindow(object);
				}

				public void showTipWindow(Bitmap image) {
					final Context context = getRouter().getCurrentContext();
					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					tipView = createTipView(context, msgP, image);
					layoutParams = new WindowManager.LayoutParams();
					// A system alert window, drawn above whichever activity is current.
					layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

					// Not focusable and not touch-modal: the banner never takes key focus, and
					// touches outside it reach the windows below.
					layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

					layoutParams.format = PixelFormat.TRANSLUCENT;
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					layoutParams.gravity = Gravity.TOP;
					layoutParams.x = 0;
					layoutParams.y = 0;
					windowManager.addView(tipView, layoutParams);
					// The banner hides itself after 11111 ms unless a click or the end of its
					// animation calls hideTip first.
					handler.postDelayed(hideRunnable, 11111);
				}
			});

		}
	}
	
	public View createTipView(Context context, final MsgP msgP, Bitmap image){
		View tipView = LayoutInflater.from(context).inflate(R.layout.activity_popupwindow_tips, null);

		TextView textView = (TextView) tipView.findViewById(R.id.tv_video_content);
		if (msgP != null) {
			textView.setText(msgP.getBody());
		}

		ImageView ivHead = (ImageView) tipView.findViewById(R.id.iv_cover);
		// A null bitmap leaves the layout's own image in place.
		if (image != null) {
			ivHead.setImageBitmap(image);
		}
		// 44 dp is converted to pixels and passed to the layout as its translate height.
		int offset = (int) ApkInstaller.dpToPx(context, 44);
		TipRelativeLayout tipRelativeLayout = (TipRelativeLayout) tipView.findViewById(R.id.rl_tips);
		tipRelativeLayout.setTranslateHeight(offset);
		tipRelativeLayout.setAnimationEnd(tipListener);
		tipRelativeLayout.show();
		tipView.findViewById(R.id.rl_tip_click).setOnClickListener(new TipClickListener(msgP));
		tipView.findViewById(R.id.iv_cliose_click).setOnClickListener(new TipClickListener(msgP));
		return tipView;
	}

	private class TipClickListener implements View.OnClickListener {

		private MsgP msg;

		public TipClickListener(MsgP msgP) {
			this.msg = msgP;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_tip_click:
				// 上报推送结果
				ControllerLocator.getUserProfileController().submitForm(msg.getId(), msg.getPush_code(), "clicked", null);
				// The banner is removed before the message is dispatched, so the queue can move to
				// the next banner first.
				hideTip();
				AppHelper.dispatchMessage(msg);
				break;
			case R.id.iv_cliose_click:
				hideTip();
				break;
			default:
				break;
			}
		}

	}

	private TipRelativeLayout.AnimationEndListener tipListener = new TipRelativeLayout.AnimationEndListener() {

		@Override
		public void onShown() {
		}

		@Override
		public void onHidden() {
			hideTip();
		}
	};

	private void hideTip() {
		handler.removeCallbacks(hideRunnable);
		if (tipView != null) {
			// The tipView check means the timer, a click and the animation end together remove the
			// window only once.
			windowManager.removeView(tipView);
			tipView = null;
			showing = false;
		}
		// Runs even when no banner was removed, and moves the queue forward unless paused.
		if (!paused && !showing && pendingMsgs.size() > 0) {
			showNextTip();
		}
	}

	@Override
	public void onLoginToken(String authToken) {
		AppState.getInstance().setToken(authToken);
		// A received token ends any pending login.
		AppState.getInstance().setLoginPending(false);
	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onForeground() {
	}


	@Override
	public void onBackground() {
		
	}
	
	@JavascriptInterface
    public String getClientUrl(String url) {
		getRouter().openClientUrl(url,null);
        return "JsCallback";
    }

	@Override
	public void loadClientThemes(DataCallback<ClientThemesP> dataCallback) {
		
	}

	@Override
	public void onAppExit() {
		
	}

}
