/*
 * Shows the user's profile page and sends taps to other screens. onCreateView binds views and asks
 * UserProfilePresenter to load the profile; the presenter replies through showProfile and
 * showUser. The age and phone rows store a "click_type" in the controller's temp store before
 * opening UpdateInfoActivity with the profile, and that activity reads the value back. Avatar
 * changes go through the CameraPopup picker, whose chosen file path reaches avatarCallback for
 * upload.
 */
package com.belvodor.app.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.activity.AdviceUsActivity;
import com.app.activity.CropBaseActivity;
import com.app.activity.MyLessonActivity;
import com.app.activity.WebActivity;
import com.app.controller.DataCallback;
import com.app.fragment.CameraPopup;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.ProfileP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.StudentB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.views.CircleImageView;
import com.belvodor.app.activity.EditActivity;
import com.belvodor.app.activity.MoreActivity;
import com.belvodor.app.activity.UpdateInfoActivity;
import com.belvodor.app.callback.UserProfileView;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.UserProfilePresenter;

public class PersonFragment extends CameraPopup implements View.OnClickListener , UserProfileView{

	private UserProfilePresenter presenter;
	private CircleImageView imgAvatar; // 头像视图
	private TextView txtVersion;
	private TextView txtNickname;
	private TextView txtNicknameChild;
	private TextView txtId;
	private TextView txtBirthday;
	private TextView txtMobile;

	private ImagePresenter imageLoader = new ImagePresenter(-1);

	public static PersonFragment newInstance() {
		return new PersonFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 修改昵称成功返回时不交给图片选择处理
		if (requestCode != 451 || resultCode != Activity.RESULT_OK) {
			// Only a successful result for request 451 (nickname editing) is dropped; a cancelled
			// 451 or any other request goes to the picker when it exists.
			if (null != photoPicker) photoPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters come from the fragment
		// container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_person, null);
		setRootView(view);
		imgAvatar = (CircleImageView) view.findViewById(R.id.imgView_avatar);

		// Light grey ring, 6 units wide.
		imgAvatar.setBorder(0xFFE5E5E5, 6);

		txtVersion=(TextView) view.findViewById(com.base.app.edu.R.id.txt_version);
		// Concatenating with "" turns whatever getAppVersion returns into display text.
		txtVersion.setText(""+AppHelper.getAppVersion());

		txtNicknameChild=(TextView) view.findViewById(R.id.txt_nickname_child);
		txtBirthday=(TextView) view.findViewById(R.id.txt_birthday);
		txtNickname=(TextView) view.findViewById(R.id.txt_nickname);
		txtId =(TextView) view.findViewById(R.id.txt_id);
		txtMobile=(TextView) view.findViewById(R.id.txt_mobile);


		// presenter is created in createPresenter, which BaseFragment.onCreate runs before this
		// view is created.
		presenter.loadProfile();
		view.setBackgroundColor(Color.parseColor("#F2F2F2"));
		return view;
	}


	@Override
	protected void onPostInit() {
		super.onPostInit();
		this.setTopTitle(com.base.app.edu.R.string.personal_title);
		setBackVisible(false);
		imgAvatar.setOnClickListener(this);
		findViewOf(R.id.layout_version).setOnClickListener(this);
		findViewOf(R.id.layout_phone_number).setOnClickListener(this);
		findViewOf(R.id.layout_editName).setOnClickListener(this);
		findViewOf(R.id.layout_birthday).setOnClickListener(this);
		findViewOf(R.id.layout_my_trial).setOnClickListener(this);
		findViewOf(R.id.layout_about_us).setOnClickListener(this);
		findViewOf(R.id.layout_feedback).setOnClickListener(this);
		findViewOf(R.id.layout_more_info).setOnClickListener(this);
	}


	@Override
	protected BasePresenter createPresenter() {
		// Created once; later calls return the same instance.
		if(presenter==null){
			presenter=new UserProfilePresenter(this);
		}
		return presenter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_feedback: //投诉与建议
				startPage(AdviceUsActivity.class);
				break;
			case R.id.layout_about_us: //关于我们
				WebParams params = new WebParams();
				String path = "/m/users/about_us";
				// The path has no "?", so "?sid=" plus the session id is appended before signing,
				// giving "/m/users/about_us?sid=<sid>".
				params.setUrl(AppHelper.signUrl(path + (path.indexOf("?") < 0 ? "?" : "&")
						+ "sid=" + AppState.getInstance().getSid()));
				startPage(WebActivity.class, params, -1);
				break;
			case R.id.imgView_avatar: // 头像
				showPicker(avatarCallback, CropBaseActivity.class, MODE_POPUP);
				break;
			case R.id.layout_editName: //修改昵称
				// Request code 451 ties this launch to the special case in onActivityResult.
				startPageForResult(EditActivity.class,presenter.getProfile(),451);
				break;
			case R.id.layout_birthday: //修改年龄
				// UpdateInfoActivity reads this key in onCreateContent to pick its section.
				presenter.getController().putTemp("click_type","age");
				startPage(UpdateInfoActivity.class,presenter.getProfile());
				break;
			case R.id.layout_phone_number: //修改手机
				presenter.getController().putTemp("click_type","phone");
				startPage(UpdateInfoActivity.class,presenter.getProfile());
				break;
			case R.id.layout_my_trial: //查看已预约的试听课程
				startPage(MyLessonActivity.class);
				break;
			case R.id.layout_more_info: //查看更多信息
				startPage(MoreActivity.class);
				break;
			case R.id.layout_version:
				// Tapping the version row checks for an update.
				presenter.checkUpdate();
				break;
		}
	}


	@Override
	public void showProfile(ProfileP profile) {
		// Fields are written only when non-empty, so missing values leave the earlier text in
		// place.
		StudentB studentB = profile.getStudent();
		if (studentB != null) {
			if (!TextUtils.isEmpty(studentB.getName()))
				txtNicknameChild.setText(studentB.getName());
			if (!TextUtils.isEmpty(studentB.getAge_text()))
				txtBirthday.setText(studentB.getAge_text());
			if (!TextUtils.isEmpty(studentB.getMobile()))
				txtMobile.setText(studentB.getMobile());
		}
		UserP userP = profile.getUser();
		if (userP != null) {
			// The nickname view is filled from the user's location value; an empty string is still
			// written, because only null is skipped.
			if (userP.getLocation()!=null)
				txtNickname.setText(userP.getLocation());
			if (!TextUtils.isEmpty(userP.getAvatar_small_url()))
				imageLoader.displayImage(userP.getAvatar_small_url(), imgAvatar);
			// The id is written whenever a user object exists, even when other fields are skipped.
			txtId.setText("id: " + userP.getId());
		}
	}


	@Override
	public void showUser(UserP userP) {
		if (!TextUtils.isEmpty(userP.getAvatar_small_url())){
			// Unlike showProfile, this uses the no-cache display call.
			imageLoader.displayImageNoCache(userP.getAvatar_small_url(), imgAvatar);
		}
	}

	@Override
	protected void onNormalSelected() {
		// Resets the avatar view to the launcher icon.
		imgAvatar.setImageResource(R.mipmap.ic_launcher);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private DataCallback<String> avatarCallback = new DataCallback<String>() {
		@Override
		public void dataCallback(String filePath) {
			// The loading indicator is shown before the upload request is made.
			showLoading("");
			presenter.uploadAvatar(filePath);
		}
	};

	public void reloadData() {
		// Repeats the same profile request made in onCreateView; the results arrive through
		// showProfile.
		presenter.loadProfile();
	}
}
