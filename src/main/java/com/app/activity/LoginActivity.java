/*
 * Runs a login screen with two alternative forms, only one visible at a time: phone plus SMS
 * verification code, or phone plus password. onCreateContent picks the starting form from a temp
 * value held by the presenter's controller. addViewAction sends every click to one shared listener
 * and attaches text watchers that keep four input flags and the look of both login buttons up to
 * date. Clicks validate the inputs and hand them to LoginPresenter, which answers through the
 * AuthLoginView callbacks: sendAuthCodeSuccess starts a 60-second resend countdown,
 * sendAuthCodeFail re-enables the send button, and loginSuccess records the login and decides
 * where to go next.
 */
package com.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.model.AppState;
import com.app.presenter.BasePresenter;
import com.app.presenter.LoginPresenter;
import com.app.util.PreferenceUtil;
import com.app.view.AuthLoginView;
import com.base.app.edu.R;

public class LoginActivity extends SimpleCoreActivity implements AuthLoginView {

    private EditText etPhone;

    private EditText etVerificationCode;

    private TextView tvGetVerificationCode;
    /**
     * Created in sendAuthCodeSuccess and null until the first code is sent, which is why onDestroy
     * checks it before cancelling.
     */
    private CountDownTimer timer;

    private CheckBox cbProtocol;

    private TextView tv_login;

    /**
     * Created lazily by getPresenter and used by onCreateContent, the click listener and
     * loginSuccess, so it must exist before onCreateContent runs.
     */
    private LoginPresenter presenter;

    private boolean code_isHasPhone;//标记etPhone编辑框是不是有输入
    private boolean code_isHasCode;//标记etVerificationCode编辑框是不是有输入
    private boolean pwd_isHasPhone;//标记pwd_et_phone编辑框是不是有输入
    private boolean pwd_isHasPwd;//标记pwd_et_pwd编辑框是不是有输入

    private TextView txt_go_to_register;
    private TextView txt_login_by_pwd;

    private TextView pwd_tv_login;
    private TextView pwd_txt_go_to_register;
    private TextView pwd_txt_login_by_auth_code;

    private EditText pwd_et_phone;
    private EditText pwd_et_pwd;

    private LinearLayout layout_auth_code_login;
    private LinearLayout layout_pwd_login;

    /**
     * Read once in onCreateContent; only the exact string pwd opens the password form.
     */
    private String login_type;

    /**
     * All four flags start false, so neither form counts as filled until its text watchers report
     * input.
     */
    public LoginActivity() {
        this.code_isHasPhone = false;
        this.code_isHasCode = false;
        this.pwd_isHasPhone = false;
        this.pwd_isHasPwd = false;
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        this.etPhone = (EditText) findViewById(R.id.et_phone);
        this.etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        this.tvGetVerificationCode = (TextView) findViewById(R.id.tv_get_verification_code);
        this.tv_login = (TextView) findViewById(R.id.tv_login);
        this.txt_go_to_register = (TextView) findViewById(R.id.txt_go_to_register);
        this.txt_login_by_pwd = (TextView) findViewById(R.id.txt_login_by_pwd);

        this.pwd_tv_login = (TextView) findViewById(R.id.pwd_tv_login);
        this.pwd_txt_go_to_register = (TextView) findViewById(R.id.pwd_txt_go_to_register);
        this.pwd_txt_login_by_auth_code = (TextView) findViewById(R.id.pwd_txt_login_by_auth_code);

        this.pwd_et_phone = (EditText) findViewById(R.id.pwd_et_phone);
        this.pwd_et_pwd = (EditText) findViewById(R.id.pwd_et_pwd);

        this.cbProtocol = (CheckBox) findViewById(R.id.cb_protocol);

        this.layout_auth_code_login = (LinearLayout) findViewById(R.id.layout_auth_code_login);
        this.layout_pwd_login = (LinearLayout) findViewById(R.id.layout_pwd_login);

        // Reads the requested form from the controller's temp storage; this dereference assumes
        // getPresenter has already created the presenter.
        login_type = (String) this.presenter.getController().getTemp("login_type", true);
        // TextUtils.isEmpty also covers null, so a missing value, an empty string or any value
        // other than pwd falls through to the verification-code form.
        if(!TextUtils.isEmpty(login_type) && login_type.equals("pwd")){
            this.layout_auth_code_login.setVisibility(View.GONE);
            this.layout_pwd_login.setVisibility(View.VISIBLE);
        }else{
            this.layout_auth_code_login.setVisibility(View.VISIBLE);
            this.layout_pwd_login.setVisibility(View.GONE);
        }

    }

    /**
     * One listener serves every clickable view of both forms and the title bar, dispatching on
     * view id; each login branch validates locally and returns early with a toast, so the
     * presenter only receives inputs that passed.
     */
    private View.OnClickListener onClickListener= new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            int id = v.getId();

            if(id == R.id.view_top_left){
                finish();
            }else if(id == R.id.tv_get_verification_code){
                String phone = etPhone.getText().toString();
                // Only the character count is checked: any 11 characters pass, while 10 or 12 show
                // the phone toast.
                if(TextUtils.isEmpty(phone) || phone.length() != 11){
                    showToast(R.string.phone_no_null);
                    return;
                }
                // Disabled before the request so repeated taps cannot send again; sendAuthCodeFail
                // re-enables it, while sendAuthCodeSuccess keeps it off until the countdown ends.
                tvGetVerificationCode.setEnabled(false);
                presenter.sendAuthCode(phone);
            }else if(id == R.id.tv_login){
                //手机验证码方式登陆

                String phone = etPhone.getText().toString();
                if(TextUtils.isEmpty(phone) || phone.length() != 11){
                    showToast(R.string.phone_no_null);
                    return;
                }
                String verificationCode = etVerificationCode.getText().toString();
                if(TextUtils.isEmpty(verificationCode)){
                    showToast(R.string.verification_code_no_null);
                    return;
                }
                // Progress is shown only after both checks pass, so a rejected input never opens
                // the dialog.
                showProgress("正在登陆",true);
                presenter.bindPhone(phone,verificationCode);
            }else if(id == R.id.pwd_tv_login){
                //手机密码方式登陆
                String phone = pwd_et_phone.getText().toString();
                if(TextUtils.isEmpty(phone) || phone.length() != 11){
                    showToast(R.string.phone_no_null);
                    return;
                }
                String pwd = pwd_et_pwd.getText().toString();
                // Accepts lengths 4 through 16: a 3-character password fails the first bound and a
                // 17-character one the second, while 4 and 16 both pass.
                if(TextUtils.isEmpty(pwd) || pwd.length() <= 3 || pwd.length() >= 17){
                    showToast(R.string.pwd_no_null);
                    return;
                }
                showProgress("正在登陆",true);
                presenter.login(phone,pwd);
            }else if(id == R.id.tv_protocol || id == R.id.cb_protocol){
                //协议：不做处理
            }else if(id == R.id.txt_go_to_register){
                //跳转注册
                goTo(RegisterActivity.class);
                // Finishing after goTo removes the login screen, so leaving the register screen
                // does not return here.
                finish();
            }else if(id == R.id.txt_login_by_pwd){
                //切换到密码登陆
                layout_auth_code_login.setVisibility(View.GONE);
                // Switching forms only toggles visibility; text typed in the hidden form and its
                // flags are kept.
                layout_pwd_login.setVisibility(View.VISIBLE);
            }else if(id == R.id.pwd_txt_go_to_register){
                //跳转注册
                goTo(RegisterActivity.class);
                finish();
            }else if(id == R.id.pwd_txt_login_by_auth_code){
                //切换到验证码登陆
                layout_auth_code_login.setVisibility(View.VISIBLE);
                layout_pwd_login.setVisibility(View.GONE);
            }else if(id == R.id.ll_weixin || id == R.id.ll_qq){
                //第三方登录,同网页中的app://login/wx|qq链接
                presenter.getController().getUserController().handleUrl(id == R.id.ll_qq ? "app://login/qq" : "app://login/wx");
            }
        }
    };

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle(R.string.bindphone_title);
        showLeftBack(onClickListener);

        // Each control registered here routes to onClickListener; a view left out of this list
        // never reaches its branch in onClick.
        tvGetVerificationCode.setOnClickListener(onClickListener);
        findViewById(R.id.tv_login).setOnClickListener(onClickListener);
        findViewById(R.id.tv_protocol).setOnClickListener(onClickListener);
        cbProtocol.setOnClickListener(onClickListener);
        // ll_weixin and ll_qq start the third-party login through the user controller.
        findViewById(R.id.ll_weixin).setOnClickListener(onClickListener);
        findViewById(R.id.ll_qq).setOnClickListener(onClickListener);

        pwd_tv_login.setOnClickListener(onClickListener);
        txt_go_to_register.setOnClickListener(onClickListener);
        txt_login_by_pwd.setOnClickListener(onClickListener);
        pwd_txt_go_to_register.setOnClickListener(onClickListener);
        pwd_txt_login_by_auth_code.setOnClickListener(onClickListener);

        // All four watchers follow one pattern: on any change they swap the field's left icon
        // between gray (empty) and red (non-empty), store the matching flag, then recompute their
        // form's login button.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable gryPhoneDrawable = getResources().getDrawable(R.mipmap.icon_input_phone_gry);
                Drawable redPhoneDrawable = getResources().getDrawable(R.mipmap.icon_input_phone_red);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set to the minimum size first; without this the icon would have empty
                // bounds.
                gryPhoneDrawable.setBounds(0, 0, gryPhoneDrawable.getMinimumWidth(), gryPhoneDrawable.getMinimumHeight());
                redPhoneDrawable.setBounds(0, 0, redPhoneDrawable.getMinimumWidth(), redPhoneDrawable.getMinimumHeight());

                // Tests the whole current text, not the change count, so emptying the field by any
                // edit sets the flag back to false.
                if( etPhone.getText().length() < 1){
                    code_isHasPhone = false;
                    etPhone.setCompoundDrawables(gryPhoneDrawable, null, null, null);
                }else{
                    code_isHasPhone = true;
                    etPhone.setCompoundDrawables(redPhoneDrawable, null, null, null);
                }
                // Only the verification-code form's button depends on this field.
                showCodeLoginRed();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable gryPwdDrawable = getResources().getDrawable(R.mipmap.icon_input_verification_code_gry);
                Drawable redPwdDrawable = getResources().getDrawable(R.mipmap.icon_input_verification_code_red);
                gryPwdDrawable.setBounds(0, 0, gryPwdDrawable.getMinimumWidth(), gryPwdDrawable.getMinimumHeight());
                redPwdDrawable.setBounds(0, 0, redPwdDrawable.getMinimumWidth(), redPwdDrawable.getMinimumHeight());
                if( etVerificationCode.getText().length() < 1){
                    code_isHasCode = false;
                    etVerificationCode.setCompoundDrawables(gryPwdDrawable, null, null, null);
                }else{
                    code_isHasCode = true;
                    etVerificationCode.setCompoundDrawables(redPwdDrawable, null, null, null);
                }
                // This watcher and the phone watcher feed the same check, so the button turns
                // active only once both fields are non-empty and turns inactive when either is
                // emptied.
                showCodeLoginRed();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        pwd_et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable gryNameDrawable = getResources().getDrawable(R.mipmap.icon_input_phone_gry);
                Drawable redNameDrawable = getResources().getDrawable(R.mipmap.icon_input_phone_red);
                gryNameDrawable.setBounds(0, 0, gryNameDrawable.getMinimumWidth(), gryNameDrawable.getMinimumHeight());
                redNameDrawable.setBounds(0, 0, redNameDrawable.getMinimumWidth(), redNameDrawable.getMinimumHeight());
                if( pwd_et_phone.getText().length() < 1){
                    pwd_isHasPhone = false;
                    pwd_et_phone.setCompoundDrawables(gryNameDrawable, null, null, null);
                }else{
                    pwd_isHasPhone = true;
                    pwd_et_phone.setCompoundDrawables(redNameDrawable, null, null, null);
                }
                // Mirrors the code form: pwd_et_phone and pwd_et_pwd together drive pwd_tv_login
                // through showPwdLoginRed.
                showPwdLoginRed();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwd_et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable gryPwdDrawable = getResources().getDrawable(R.mipmap.icon_input_pwd_gry);
                Drawable redPwdDrawable = getResources().getDrawable(R.mipmap.icon_input_pwd_red);
                gryPwdDrawable.setBounds(0, 0, gryPwdDrawable.getMinimumWidth(), gryPwdDrawable.getMinimumHeight());
                redPwdDrawable.setBounds(0, 0, redPwdDrawable.getMinimumWidth(), redPwdDrawable.getMinimumHeight());
                if( pwd_et_pwd.getText().length() < 1){
                    pwd_isHasPwd = false;
                    pwd_et_pwd.setCompoundDrawables(gryPwdDrawable, null, null, null);
                }else{
                    pwd_isHasPwd = true;
                    pwd_et_pwd.setCompoundDrawables(redPwdDrawable, null, null, null);
                }
                showPwdLoginRed();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides any progress dialog whatever the result; RESULT_OK also closes the login screen,
        // and other results leave it open for another try.
        hideProgress();
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected BasePresenter getPresenter() {
        // Creates one presenter on first call and returns the same instance afterwards, so the
        // field and the base class share it.
        if(presenter == null){
            presenter = new LoginPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish callbacks from touching the views of a
        // destroyed screen; the null check covers the case where no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void sendAuthCodeSuccess() {
        showToast(R.string.send_verification_code_success);

        //开始计时
        tvGetVerificationCode.setBackgroundResource(R.drawable.shape_get_verification_code_selector);
        tvGetVerificationCode.setEnabled(false);
        // Counts 60 seconds in 1-second steps; onTick shows whole seconds left by integer
        // division, so 59,987 ms remaining shows 59s, and onFinish restores the label, background
        // and enabled state.
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetVerificationCode.setText(millisUntilFinished/1000+ "s后重新发送");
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
    public void sendAuthCodeFail(String error) {
        showToast(error);
        // Re-enables sending right away, since no countdown is started on failure.
        tvGetVerificationCode.setEnabled(true);
    }

    /**
     * Makes tv_login clickable with the active background only when both code_isHasPhone and
     * code_isHasCode are true; otherwise it is made unclickable with the other background.
     */
    public void showCodeLoginRed(){
        if (this.code_isHasPhone && this.code_isHasCode) {
            tv_login.setClickable(true);
            tv_login.setBackgroundResource(R.drawable.shape_trial_products_get);
        } else {
            tv_login.setClickable(false);
            tv_login.setBackgroundResource(R.drawable.shape_trial_products_get_pressed);
        }
    }

    /**
     * Same rule for the password form: pwd_tv_login is active only when both pwd_isHasPhone and
     * pwd_isHasPwd are true.
     */
    public void showPwdLoginRed(){
        if (this.pwd_isHasPhone && this.pwd_isHasPwd) {
            pwd_tv_login.setClickable(true);
            pwd_tv_login.setBackgroundResource(R.drawable.shape_trial_products_get);
        } else {
            pwd_tv_login.setClickable(false);
            pwd_tv_login.setBackgroundResource(R.drawable.shape_trial_products_get_pressed);
        }
    }

    @Override
    public void loginSuccess(String login_success) {
        showToast(login_success);
        // Marks the app state as logged in and leaves a login_success marker in the controller's
        // temp storage before leaving.
        AppState.getInstance().setLoggedIn(true);

        presenter.getController().putTemp("login_success",true);

        // Without a login result the screen stays open; otherwise the has-student flag is saved to
        // preferences and decides the exit: with a student the screen just closes, without one
        // UserInfoActivity is opened first.
        if(presenter.getLoginResult() != null){
            if(presenter.getLoginResult().isHas_student()){
                PreferenceUtil.getInstance().putBoolean("is_has_student", true);
                finish();
            }else{
                PreferenceUtil.getInstance().putBoolean("is_has_student", false);
                goTo(UserInfoActivity.class);
                finish();
            }
        }
    }
}
