/*
 * Edits one field of a student's profile (age, interest courses or bound phone) and shows only the
 * section for that field, chosen by a "click_type" value read from the presenter's controller temp
 * store. onCreateContent takes the passed ProfileP and the click type, then binds views;
 * onAfterCreate picks the section and asks the presenter to load ages or categories. The presenter
 * answers through the ActionView callbacks: onConfirm supplies age labels for the wheel,
 * requestDataFinish builds the interest grid, onAuthCodeSent starts the resend countdown, and
 * onSelect shows a success toast and finishes. The interestExpanded flag is shared by the interest
 * arrow and the age picker toggle.
 */
package com.belvodor.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.InterestAdapter;
import com.app.activity.SimpleCoreActivity;
import com.belvodor.app.edu.R;
import com.app.model.protocol.ProfileP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ProfilePresenter;
import com.app.view.ActionView;
import com.app.views.NoScrollGridView;
import com.belvodor.app.views.WheelScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateInfoActivity extends SimpleCoreActivity implements View.OnClickListener,ActionView{
	
	/**
	 *  个人信息修改界面
	 */
	private LinearLayout layoutChangeInterest; // 修改感兴趣课程
	private LinearLayout layoutChangeAge; // 修改年龄
	private LinearLayout layoutChangePhone; // 绑定手机
	/**
	 * Null until onAuthCodeSent creates it; onDestroy cancels it only if it exists.
	 */
	private CountDownTimer timer;
	private TextView txtStudentAge; // 学生年龄
	private TextView txtStudentInterest; // 感兴趣的课程
	private TextView tvSubmitAge; // 年龄提交
	private TextView tvSubmitInterest; // 感兴趣提交
	private TextView tvSubmitPhone; // 手机提交按钮
	private ImageView imgInterestDown; // 课程下拉箭头
	private ImageView imgSelectAgeRight; // 年龄选择图标
	private EditText etPhone;	// 手机编辑框
	private EditText etVerificationCode;	// 验证码编辑框
	private NoScrollGridView interestGridView; // 课程选择表格
	private InterestAdapter adapter; // 课程选择适配器

	/**
	 * Maps each index in the presenter's category list to whether that category starts selected;
	 * rebuilt by initInterestChecked and handed to the InterestAdapter.
	 */
	private HashMap<Integer, Boolean> interestChecked;	// 课程选择判断
	private ProfileP profile;	// 用户资料
	private ProfilePresenter presenter;		// 用户资料逻辑控制器
	
	
	private WheelScrollView wheelScrollView;	// 年龄选择控件
	/**
	 * Null until onConfirm fills it from the presenter's age labels; initWheel passes it to the
	 * wheel.
	 */
	private List<String> ageItems; // 年龄以及其标签
	
	private String interestCourseText; // 感兴趣课程课程内容
	private String mobile;	// 手机号
	/**
	 * Stays 0 when the profile has no student, so the age row then reads "0岁".
	 */
	private int age;	// 年龄
	/**
	 * True means the next tap shows the grid or wheel; false means the next tap hides it.
	 */
	private boolean interestExpanded = true; //  课程下拉控制（年龄选择器的显示切换也共用此标记）
	private String clickType; // 因控制头部页面内容控制
	/**
	 * Comma-separated ids sent by updateInterestCourse; when empty, submitting only shows a toast.
	 */
	private String interestCourse; // 兴趣爱好课程
	private TextView tvGetVerificationCode; // 获取验证码
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		// PersonFragment passes presenter.getProfile() as this parameter when it starts the page.
		profile = (ProfileP) getParam();
		// Appending "" to the age never yields an empty string, so this test only requires profile
		// and student to be non-null.
		if (profile != null && profile.getStudent() != null && !TextUtils.isEmpty(profile.getStudent().getAge() + "")) {
			age = (profile.getStudent().getAge());
		}
		if (profile != null && profile.getStudent() != null && !TextUtils.isEmpty(profile.getStudent().getMobile())) {
			mobile = profile.getStudent().getMobile();
		}
		// PersonFragment stores "age" or "phone" under this key just before it opens this page.
		clickType = (String) presenter.getController().getTemp("click_type", true);
		initViews(); // 控件初始化
	}
	
	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		// 判断点击类型，根据类型改变头部条目内容
		if(clickType.equals("age")){
			setTitle("修改年龄");
			// The labels come back through onConfirm, which fills ageItems for the wheel.
			presenter.loadAges();
			layoutChangeAge.setVisibility(View.VISIBLE);
			layoutChangeInterest.setVisibility(View.GONE);
			layoutChangePhone.setVisibility(View.GONE);
		}
		if(clickType.equals("interest")){
			setTitle("感兴趣的课程");
			// The categories come back through requestDataFinish, which builds the checked map and
			// the grid adapter.
			presenter.loadCategories();
			layoutChangeAge.setVisibility(View.GONE);
			layoutChangeInterest.setVisibility(View.VISIBLE);
			layoutChangePhone.setVisibility(View.GONE);
		}
		if(clickType.equals("phone")){
			setTitle("绑定手机");
			layoutChangeAge.setVisibility(View.GONE);
			layoutChangeInterest.setVisibility(View.GONE);
			layoutChangePhone.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void addViewAction() {
		super.addViewAction();
		// Tapping the back icon reaches the view_top_left case in onClick, which finishes the
		// page.
		this.setLeftPic(com.app.base.qq.R.mipmap.icon_title_back, this);
		txtStudentAge.setOnClickListener(this);
		imgInterestDown.setOnClickListener(this);
		imgSelectAgeRight.setOnClickListener(this);
		tvSubmitAge.setOnClickListener(this);
		tvSubmitInterest.setOnClickListener(this);
		tvSubmitPhone.setOnClickListener(this);
		tvGetVerificationCode.setOnClickListener(this);
	}
	
	/**
	 *  根据已选课程初始化课程选中状态
	 */
	public void initInterestChecked(){
		
		// A category is marked checked when its name contains any comma-separated part of the
		// saved interest text. For example, "Piano,Art," splits to ["Piano","Art"] because split
		// drops the trailing empty part, so a category named "Art Club" is checked.
		interestChecked = new HashMap<Integer, Boolean>();
		if(profile!=null&&profile.getStudent()!=null&&!TextUtils.isEmpty(profile.getStudent().getInterest_course())){
			String[] temp = profile.getStudent().getInterest_course_text().split(",");
			for(int i = 0 ;i < presenter.getCategories().size();i++){
				// Collects "true" or "false" for each part; one "true" anywhere marks the
				// category.
				StringBuffer sb = new StringBuffer();
				for(int j = 0; j <temp.length;j++){
					sb.append(presenter.getCategory(i).getName().contains(temp[j]));
				}
				if(sb.toString().contains("true")){
					interestChecked.put(i, true);
				}else{
					interestChecked.put(i, false);
				}
			}
			interestCourseText = profile.getStudent().getInterest_course_text();
			interestCourse = profile.getStudent().getInterest_course();
		}else{
			for(int i = 0 ;i < presenter.getCategories().size();i++){
				interestChecked.put(i, false);
			}
			interestCourseText = "";
			interestCourse = "";
		}
		if(!TextUtils.isEmpty(interestCourseText)){
			// Drops the last character to remove a trailing separator, so "Piano,Art," is shown as
			// "Piano,Art".
			txtStudentInterest.setText(interestCourseText.substring(0, interestCourseText.length() - 1));
		}else{
			txtStudentInterest.setText("请选择您感兴趣的课程");
		}
	}
	
	/**
	 *  初始化控件
	 */
	
	public void initViews() {
		layoutChangeAge = (LinearLayout) findViewById(R.id.layout_change_age);
		layoutChangeInterest = (LinearLayout) findViewById(R.id.layout_change_interest);
		layoutChangePhone = (LinearLayout) findViewById(R.id.layout_change_phone);
		
		txtStudentAge = (TextView) findViewById(R.id.txt_student_age);
		txtStudentInterest = (TextView) findViewById(R.id.txt_student_interest);
		tvSubmitAge = (TextView) findViewById(R.id.tv_submit_age);
		tvSubmitInterest = (TextView) findViewById(R.id.tv_submit_interest);
		tvSubmitPhone = (TextView) findViewById(R.id.tv_submit_phone);
		tvGetVerificationCode = (TextView) findViewById(R.id.tv_get_verification_code);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		etPhone = (EditText) findViewById(R.id.et_phone);

		imgInterestDown = (ImageView) findViewById(R.id.img_interest_down);
		imgSelectAgeRight = (ImageView) findViewById(R.id.img_select_age_right);

		interestGridView = (NoScrollGridView) findViewById(R.id.gdv_interest_course);

		wheelScrollView = (WheelScrollView) findViewById(R.id.wsv_select_age);
		// The label is shown before any wheel exists, using the age read from the profile.
		txtStudentAge.setText(age + "岁");
		if(!TextUtils.isEmpty(mobile)){
			// The current number only appears as a hint; the field stays empty, so the submit and
			// send-code handlers read typed text only.
			etPhone.setHint(mobile);
		}
	}

	/**
	 *  初始化wheel
	 */
	public void initWheel() {
		wheelScrollView = (WheelScrollView) findViewById(R.id.wsv_select_age);
		wheelScrollView.setOffset(1);
		wheelScrollView.setItems(ageItems);
		// Treats index 0 as age 1, so age 5 selects index 4.
		wheelScrollView.setSeletion(age - 1);
		wheelScrollView.setOnWheelViewListener(new WheelScrollView.OnWheelViewListener() {
			@Override
			public void onSelected(int selected, String item) {
				String ageLabe = item;
				if (TextUtils.isEmpty(ageLabe)) {
					// An empty item falls back to the first label. The last character is then
					// stripped before parsing, so every label must be a bare number followed by
					// one suffix character.
					ageLabe = ageItems.get(0);
				}
				// For example, the item "5岁" becomes "5", then 5.
				age = Integer.parseInt(ageLabe.substring(0, ageLabe.length() - 1));
				txtStudentAge.setText(age + "岁");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.app.base.qq.R.id.view_top_left:
			finish();
			break;
		case R.id.tv_get_verification_code: // 获取验证码
			mobile = etPhone.getText().toString();
			// Only the length is checked: any 11-character entry is sent.
			if(TextUtils.isEmpty(mobile) || mobile.length() != 11){
				showToast(R.string.phone_no_null);
			}else{
				presenter.sendAuthCode(mobile);
			}
			break;
		case R.id.txt_student_age: // 点击显示年龄选择器
			toggleAgePicker();
			break;
		case R.id.img_select_age_right: // 点击显示年龄选择器
			toggleAgePicker();
			break;

		case R.id.tv_submit_age: // 点击“确定”进行年龄的修改
			// The age is sent as a decimal string.
			presenter.updateAge(age + "");
			break;

		case R.id.img_interest_down: // 兴趣爱好条目的下拉箭头
			// The first tap shows the grid and turns the arrow red; the next tap hides it and
			// turns it grey.
			if (interestExpanded) {
				interestExpanded = false;
				imgInterestDown.setImageResource(R.mipmap.icon_input_arrow_red);
				interestGridView.setVisibility(View.VISIBLE);
			} else {
				interestExpanded = true;
				imgInterestDown.setImageResource(R.mipmap.icon_input_arrow_gry);
				interestGridView.setVisibility(View.GONE);
			}
			break;

		case R.id.tv_submit_interest: // 兴趣爱好“确定”
			if (TextUtils.isEmpty(interestCourse)) {
				showToast(com.base.app.edu.R.string.interest_no_null);
			} else {
				presenter.updateInterestCourse(interestCourse);
			}
			break;

		case R.id.tv_submit_phone: // 绑定手机“确定”
			mobile = etPhone.getText().toString();
			// The same 11-character rule as the send-code button applies, followed by a non-empty
			// code check.
			if (TextUtils.isEmpty(mobile)|| mobile.length() != 11) {
				showToast(R.string.phone_no_null);
			} else {
				String authCode= etVerificationCode.getText().toString();
				if(TextUtils.isEmpty(authCode)){
					showToast(R.string.verification_code_no_null);
				}else{
					presenter.updatePhone(mobile, authCode);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *  显示或者隐藏年龄选择器
	 */
	public void toggleAgePicker() {
		// The wheel is rebuilt on both paths, even when hiding it; INVISIBLE keeps its layout
		// space.
		if (interestExpanded) {
			interestExpanded = false;
			wheelScrollView.setVisibility(View.VISIBLE);
			initWheel();
		} else {
			interestExpanded = true;
			wheelScrollView.setVisibility(View.INVISIBLE);
			initWheel();
		}

	}

	@Override
	protected BasePresenter getPresenter() {
		// Created once and then reused, so every later call returns the same presenter.
		if (presenter == null) {
			presenter = new ProfilePresenter(this);
		}
		return presenter;
	}

	@Override
	public void onSelect(String success) {
		showToast("修改成功");
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onAuthCodeSent(String msg) {
		// The button is locked for a 60-second resend countdown.
		showToast(R.string.send_verification_code_success);
		tvGetVerificationCode.setBackgroundResource(R.drawable.shape_get_verification_code_selector);
		tvGetVerificationCode.setEnabled(false);
		// Each successful send assigns a new countdown to the field.
		timer = new CountDownTimer( 60 * 1000 , 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the seconds; 59,400 ms remaining shows "59s后重新发送".
				tvGetVerificationCode.setText(millisUntilFinished / 1000 + "s后重新发送");
			}

			@Override
			public void onFinish() {
				tvGetVerificationCode.setText(R.string.get_verification_code);
				tvGetVerificationCode.setEnabled(true);
				tvGetVerificationCode.setBackgroundResource(R.drawable.shape_login_testgetcode);
			}
		}.start();

	}

	@Override
	public void onSelectWithExtra(String ids, String labels) {
		// Empty ids clear the selection and restore the prompt, which blocks interest submit.
		if(!TextUtils.isEmpty(ids) && !ids.equals("")){
		this.interestCourse = ids;
		txtStudentInterest.setText(labels);
		}else{
			this.interestCourse = "";
			txtStudentInterest.setText("请选择您感兴趣的课程");
		}
	}

	@Override
	public void onConfirm() {
		ageItems = new ArrayList<String>();
		// The empty list created on the line above is replaced at once by the presenter's labels.
		ageItems = presenter.getAgeLabels();
	}

	@Override
	public void requestDataFinish() {
		initInterestChecked();
		// A new adapter replaces any earlier one each time the category data finishes loading.
		adapter = new InterestAdapter(this,presenter,interestChecked);
		interestGridView.setAdapter(adapter);
	}

}
