/*
 * Splash screen that waits after the base launch flow calls startFinish. It stays up until at
 * least minDurationMs have passed since the object was constructed. enterMain then opens
 * FirstLauncherActivity or MainActivity depending on presenter.checkVersionUpdate, and finishes
 * the splash either way.
 */
package com.belvodor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.app.activity.CoreLaunchActivity;
import com.app.presenter.BasePresenter;
import com.belvodor.app.callback.VersionView;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.VersionPresenter;

public class LauncherActivity extends CoreLaunchActivity implements
		VersionView {
	private VersionPresenter presenter;
	private final int initialDelayMs = 200;
	private boolean launched = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_launcher);
		super.onCreateContent(savedInstanceState);

	}

	 public void onBtnClick(View v) {
		 
	 }

	/**
	 * Measures the time since startTime. For example, 600 ms elapsed against 1444 posts enterMain
	 * after 844 ms, while more than 1444 ms enters at once.
	 */
	private void waitThenEnter() {
		long len = System.currentTimeMillis() - startTime;
		if (len > minDurationMs) {
			enterMain();
		} else {
			// Posting on the main looper is needed because enterMain navigates and finishes the
			// activity. A splash left before then opens nothing (see onDestroy).
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					enterMain();
				}
			}, minDurationMs - len);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void startFinish(boolean startSuccess) {
		super.startFinish(startSuccess);
		waitThenEnter();
	}

	@Override
	public void startRequestData() {

	}

	@Override
	public void netUnable() {

	}

	@Override
	public void netUnablePrompt() {

	}

	@Override
	public void requestDataFail(String s) {
	}

	@Override
	protected void error(String message) {
		super.error(message);
		showToast(message);
	}

	public void enterMain() {
		 // The first start after an install or an update shows the guide pages first.
		 if (presenter.checkVersionUpdate( this)) {
		 goTo(FirstLauncherActivity.class, null);
		 } else {
		 goTo(targetActivity, null);
		 }
		finish();
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new VersionPresenter(this);
		}
		return presenter;
	}

	/**
	 * Destination that enterMain uses when checkVersionUpdate returns false.
	 */
	private final Class<? extends Activity> targetActivity = MainActivity.class;
	/**
	 * 启动时间
	 */
	private long startTime;
	/**
	 * 最小等待毫秒
	 */
	private final long minDurationMs = 1444;
	{
		// The instance initializer runs when the activity object is constructed, before onCreate,
		// so the minimum duration counts from construction.
		startTime = System.currentTimeMillis();
	}

	@Override
	public void registerSDK() {
	}
}
