/*
 * Lets the user change their nickname. The field is prefilled from the ProfileP passed as the
 * screen's parameter, and a non-empty entry is sent to ProfilePresenter.updateName. When the
 * presenter answers through showProfile, the screen confirms with a toast, returns RESULT_OK and
 * closes.
 */
package com.belvodor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.activity.SimpleCoreActivity;
import com.app.model.protocol.ProfileP;
import com.app.presenter.BasePresenter;
import com.base.app.edu.R;
import com.belvodor.app.callback.ProfileView;
import com.belvodor.app.presenter.ProfilePresenter;

public class EditActivity extends SimpleCoreActivity implements
		View.OnClickListener, ProfileView {

	private ProfilePresenter presenter = null;
	private EditText nicknameInput;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		nicknameInput = (EditText) findViewById(com.belvodor.app.edu.R.id.et_nickname);
		ProfileP profile = (ProfileP) getParam();
		// The name is copied only when the parameter, its student and the name are all present;
		// otherwise the field keeps its layout default.
		if (profile != null && profile.getStudent() != null
				&& !TextUtils.isEmpty(profile.getStudent().getName())) {
			nicknameInput.setText(profile.getStudent().getName());
		}
	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		setTitle(R.string.edit_title);
		showLeftBack(this);
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new ProfilePresenter(this);
		}
		return presenter;
	}

	/**
	 * TextUtils.isEmpty rejects only null or zero-length text, so an entry of spaces is still
	 * sent; an empty field shows a toast and sends nothing.
	 */
	public void onBtnClick(View view) {
		String text = nicknameInput.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			presenter.updateName(text);
		} else {
			showToast(R.string.edit_nicknames_cannot_be_empty);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.app.base.qq.R.id.view_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void showProfile(ProfileP profile) {
		showToast(R.string.edit_modification_complete);
		setResult(RESULT_OK);
		finish();
	}
}
