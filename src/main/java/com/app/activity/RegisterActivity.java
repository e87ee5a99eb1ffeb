/*
 * Registration screen that collects a phone number, a verification code and a password, passes the
 * send-code and register requests to a RegisterPresenter, and handles the presenter's answers
 * through the RegisterView callbacks. Three text watchers each keep one "non-empty" flag and
 * recolour that field's icon. After every change showRegisterRed recomputes the register button's
 * state from all three flags. onClick still does the real validation before calling the presenter.
 * The code button stays disabled while a request is pending and during a 60-second CountDownTimer,
 * which onDestroy cancels.
 */
package com.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.RegisterPresenter;
import com.app.model.AppState;
import com.app.view.RegisterView;
import com.base.app.edu.R;

public class RegisterActivity extends SimpleCoreActivity implements View.OnClickListener, RegisterView {
    private EditText et_phone;
    private EditText et_verification_code;
    private EditText et_pwd;
    private TextView tv_get_verification_code;
    /**
     * Created in sendAuthCodeSuccess and cancelled in onDestroy; null until the first successful
     * send.
     */
    private CountDownTimer timer;
    private TextView tv_register;
    private TextView to_login_by_auth_code;
    private TextView to_login_by_pwd;
    /**
     * These flags only record whether a field is non-empty; phone length and password length are
     * checked later in onClick.
     */
    private boolean isHasPhone = false;
    private boolean isHasCode = false;
    private boolean isHasPwd = false;


    /**
     * 组件初始化方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The base class finds txtTitle here, and setTitle in addViewAction needs it; without it
        // the title call does nothing.
        super.onCreateContent(savedInstanceState);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
        tv_register = (TextView) findViewById(R.id.tv_register);
        to_login_by_auth_code = (TextView) findViewById(R.id.to_login_by_auth_code);
        to_login_by_pwd = (TextView) findViewById(R.id.to_login_by_pwd);
    }

    /**
     * 添加业务逻辑
     */
    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle(getString(R.string.register_title));
        // Clicks on the surrounding title area arrive with the id view_top_left and close the
        // screen in onClick.
        setLeftPic(R.mipmap.icon_title_back, this);
        tv_register.setOnClickListener(this);
        tv_get_verification_code.setOnClickListener(this);
        to_login_by_auth_code.setOnClickListener(this);
        to_login_by_pwd.setOnClickListener(this);
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both icons are loaded again on every text change, and only one of them is
                // applied.
                Drawable normalPwd = getResources().getDrawable(R.mipmap.icon_input_pwd_gry);     //各个原件
                Drawable pressedPwd = getResources().getDrawable(R.mipmap.icon_input_pwd_red);
                // setCompoundDrawables draws each drawable with its own bounds, so without
                // setBounds the icons would have zero size and stay invisible.
                normalPwd.setBounds(0, 0, normalPwd.getMinimumWidth(), normalPwd.getMinimumHeight());          //设置原件的大小
                pressedPwd.setBounds(0, 0, pressedPwd.getMinimumWidth(), pressedPwd.getMinimumHeight());
                // Reads the field itself rather than s. An empty field gets the grey icon and
                // clears the flag; any character gives the red icon.
                if (et_pwd.getText().length() < 1) {
                    isHasPwd = false;
                    et_pwd.setCompoundDrawables(normalPwd,null,null,null);
                } else {
                    isHasPwd = true;
                    et_pwd.setCompoundDrawables(pressedPwd,null,null,null);
                }
                // Runs after the flag is updated, so the button reflects the new state of all
                // three fields.
                showRegisterRed();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable normalCode = getResources().getDrawable(R.mipmap.icon_input_verification_code_gry);     //各个原件
                Drawable pressedCode = getResources().getDrawable(R.mipmap.icon_input_verification_code_red);
                // Same bounds requirement as the password icons.
                normalCode.setBounds(0, 0, normalCode.getMinimumWidth(), normalCode.getMinimumHeight());          //设置原件的大小
                pressedCode.setBounds(0, 0, pressedCode.getMinimumWidth(), pressedCode.getMinimumHeight());
                if (et_verification_code.getText().length() < 1) {
                    isHasCode = false;
                    et_verification_code.setCompoundDrawables(normalCode,null,null,null);
                } else {
                    isHasCode = true;
                    et_verification_code.setCompoundDrawables(pressedCode,null,null,null);

                }

                // The code field's flag feeds the same button check as the other two watchers.
                showRegisterRed();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable normalPhone = getResources().getDrawable(R.mipmap.icon_input_phone_gry);     //各个原件
                Drawable pressedPhone = getResources().getDrawable(R.mipmap.icon_input_phone_red);
                normalPhone.setBounds(0, 0, normalPhone.getMinimumWidth(), normalPhone.getMinimumHeight());          //设置原件的大小
                pressedPhone.setBounds(0, 0, pressedPhone.getMinimumWidth(), pressedPhone.getMinimumHeight());
                // For example, deleting the last digit takes the length to 0, clears isHasPhone
                // and greys the register button.
                if (et_phone.getText().length() < 1) {
                    isHasPhone = false;
                    et_phone.setCompoundDrawables(normalPhone,null,null,null);
                } else {
                    isHasPhone = true;
                    et_phone.setCompoundDrawables(pressedPhone,null,null,null);
                }
                showRegisterRed();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from writing to the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 发送验证码成功返回方法
     */
    @Override
    public void sendAuthCodeSuccess() {
        showToast(R.string.send_verification_code_success);

        // 开启60s的计时
        tv_get_verification_code.setBackgroundResource(R.drawable.shape_get_verification_code_selector);
        // Kept disabled for the whole countdown; onFinish is the only place that re-enables it
        // after a successful send.
        tv_get_verification_code.setEnabled(false);

        // Counts down 60 000 ms in 1 000 ms ticks.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 45 600 ms left shows 45.
                tv_get_verification_code.setText(millisUntilFinished / 1000 + "s后重新发送");
            }

            public void onFinish() {
                tv_get_verification_code.setText(R.string.get_verification_code);
                tv_get_verification_code.setEnabled(true);
                tv_get_verification_code.setBackgroundResource(R.drawable.shape_login_testgetcode);
            }
        }.start();
    }


    /**
     * 发送验证码失败返回方法
     *
     * @param error
     */
    @Override
    public void sendAuthCodeFail(String error) {
        showToast(error);
        // onClick disabled the button before the request; on failure it is re-enabled at once,
        // with no countdown.
        tv_get_verification_code.setEnabled(true);
    }

    /**
     * 注册请求成功返回
     */
    @Override
    public void registerSuccess(String info) {
        // Marks the app as logged in and leaves a login_success flag in the controller's temp
        // store for other screens.
        AppState.getInstance().setLoggedIn(true);
        presenter.getController().putTemp("login_success",true);
        // If the presenter reports a student, the screen just closes; otherwise it opens
        // UserInfoActivity first and then closes.
        if (presenter.isHasStudent()) {
            finish();//回退页面
        } else {
            goTo(UserInfoActivity.class);
            finish();
        }
    }

    /**
     * 按钮监听实现
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.view_top_left) {
            finish();

        } else if (id == R.id.tv_get_verification_code) {
            String phone = et_phone.getText().toString();
            // Needs a non-empty phone of exactly 11 characters; the characters themselves are not
            // checked.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                // Disabled before the request so repeated taps send nothing more; sendAuthCodeFail
                // or the countdown's onFinish turns it back on.
                tv_get_verification_code.setEnabled(false);
                presenter.sendAuthCode(phone);
            } else {
                showToast(R.string.phone_no_null);
            }

        } else if (id == R.id.tv_register) {
            String phone = et_phone.getText().toString();
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                String authCode = et_verification_code.getText().toString();
                if (TextUtils.isEmpty(authCode)) {
                    showToast(R.string.verification_code_no_null);
                    return;
                }
                String pwd = et_pwd.getText().toString();
                // Accepts only lengths 4 to 16: "abc" (3) and a 17-character password are
                // rejected, 16 characters pass.
                if (TextUtils.isEmpty(pwd) || pwd.length() <= 3 || pwd.length() >= 17) {
                    showToast(R.string.pwd_no_null);

                } else {

                    // requestDataFinish dismisses this progress indicator.
                    showProgress("正在注册", true);
                    presenter.register(phone, authCode, pwd);

                }
            } else {
                showToast(R.string.phone_no_null);
            }

        } else if (id == R.id.to_login_by_auth_code) {
            // Leaves the chosen login mode in the temp store before opening LoginActivity, and
            // finishes so this screen leaves the back stack.
            presenter.getController().putTemp("login_type", "auth_code");
            goTo(LoginActivity.class);
            finish();

        }else if (id == R.id.to_login_by_pwd) {
            presenter.getController().putTemp("login_type", "pwd");
            goTo(LoginActivity.class);
            finish();

        }
    }

    @Override
    public void requestDataFinish() {
        // Hides the progress shown when registration started.
        super.requestDataFinish();
        hideProgress();
    }

    /**
     * Clickable with the active background only when all three fields are non-empty; onClick
     * validates again either way.
     */
    public void showRegisterRed() {
        if (isHasPhone && isHasCode && isHasPwd) {
            tv_register.setClickable(true);
            tv_register.setBackgroundResource(R.drawable.shape_trial_products_get);
        } else {
            tv_register.setClickable(false);
            tv_register.setBackgroundResource(R.drawable.shape_trial_products_get_pressed);
        }


    }

    @Override
    protected BasePresenter getPresenter() {
        // Created lazily on first use; later calls return the same instance, which onClick and the
        // callbacks share.
        if (presenter == null) {
            presenter = new RegisterPresenter(this);
        }
        return presenter;
    }

    private RegisterPresenter presenter;
}
