/*
 * Settings screen with logout, feedback and about-us rows, all routed through the single onClick.
 * Logout goes through TitlePresenter, and its reply arrives at showResult. showResult marks the
 * user logged out, stores a to_main flag in the controller's temp store and switches to
 * LoginActivity.
 */
package com.belvodor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.AdviceUsActivity;
import com.app.activity.LoginActivity;
import com.app.activity.SimpleCoreActivity;
import com.app.activity.WebActivity;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.presenter.BasePresenter;
import com.belvodor.app.callback.ResultView;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.TitlePresenter;

public class MoreActivity extends SimpleCoreActivity implements
		View.OnClickListener, ResultView {

	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;

	private TitlePresenter presenter;
	private TextView logoutButton;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		logoutButton = (TextView) findViewById(R.id.tv_logout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.layout_about_us);
	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		setTitle(getString(R.string.more_title));
		// Registers this activity as the back arrow's listener; onClick recognises the arrow by
		// the view_top_left id.
		setLeftPic(com.app.base.qq.R.mipmap.icon_title_back, this);
		logoutButton.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new TitlePresenter(this);
		}
		return presenter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.app.base.qq.R.id.view_top_left:
			finish();
			break;
		case R.id.tv_logout:
			presenter.logout();
			break;
		case R.id.layout_about_us:
			WebParams params = new WebParams();
			// This path has no "?", so indexOf gives -1 and "?" is appended. Before signing, the
			// URL is then "/m/users/about_us?sid=" followed by the current sid; a path that
			// already had a query would get "&sid=" instead.
			String urlStr = "/m/users/about_us";
			int indexOf = urlStr.indexOf("?");
			if (indexOf < 0) {
				urlStr += "?";
			} else {
				urlStr += "&";
			}
			urlStr = AppHelper.signUrl(urlStr + "sid="
					+ AppState.getInstance().getSid());
			params.setUrl(urlStr);
			goTo(WebActivity.class, params, -1);
			break;
		case R.id.layout_feedback:
			goTo(AdviceUsActivity.class);
			break;
		}
	}

	@Override
	public void showResult(String message) {
		showToast(message);
		AppState.getInstance().setLoggedIn(false);
		presenter.getController().putTemp("to_main", Boolean.valueOf(true));
		goTo(LoginActivity.class);
		finish();
	}

}
