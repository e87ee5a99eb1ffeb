/*
 * Signs a user in for an AuthLoginView, either with a password or with a verification code.
 * sendAuthCode must succeed before bindPhone, because bindPhone sends the random from the stored
 * AuthCodeP together with the code the user typed. Both login paths store the reply in loginResult
 * and pass its error_reason to loginSuccess. Error replies go to showToast after checkCallbackData
 * has passed them.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.AuthCodeP;
import com.app.model.protocol.bean.LoginB;
import com.app.view.AuthLoginView;
import com.app.view.BaseView;
import com.base.app.edu.R;

public class LoginPresenter extends BasePresenter {
    private UserProfileController userProfileController;
    private AuthLoginView view;
    /**
     * Set only by a successful sendAuthCode and kept for later bindPhone calls. A newer success
     * replaces it.
     */
    private AuthCodeP authCode = null;
    private LoginB loginResult;

    public LoginPresenter(AuthLoginView view) {
        this.view = view;
        if (userProfileController == null) {
            userProfileController = ControllerLocator.getUserProfileController();
        }
    }

    public void release() {
    }

    /**
     * This does not call requestDataFinish. The view gets sendAuthCodeSuccess, or sendAuthCodeFail
     * with the server's reason.
     */
    public void sendAuthCode(String mobile){
        userProfileController.requestAuthCode(mobile, new DataCallback<AuthCodeP>() {
            @Override
            public void dataCallback(AuthCodeP obj) {
                handleResult(obj);
            }

            private void handleResult(AuthCodeP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    authCode = obj;
                    view.sendAuthCodeSuccess();
                } else {
                    view.sendAuthCodeFail(obj.getError_reason());
                }
            }
        });
    }

    public void bindPhone(String mobile, String verify){
        // Without a stored code no request is made. The view gets a prompt and its loading state
        // ends.
        if(authCode == null){
            view.showToast(R.string.bindphone_get_the_captcha);
            view.requestDataFinish();
        }else{
            // login takes mobile, password, random and code, in that order; here the password is
            // null.
            userProfileController.login(mobile,null,authCode.getRandom(),verify, new DataCallback<LoginB>() {
                @Override
                public void dataCallback(LoginB obj) {
                    handleResult(obj);
                }

                private void handleResult(LoginB obj) {
                    // The loading state ends before the check, so it also ends for null replies
                    // and session errors.
                    view.requestDataFinish();
                    if (!checkCallbackData(obj, true))
                        return;
                    if (obj.getError() == 0) {
                        loginResult = obj;
                        view.loginSuccess(obj.getError_reason());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            });
        }
    }

    public void login(String mobile, String password){
        // Password login passes null for both random and code.
        userProfileController.login(mobile,password,null,null, new DataCallback<LoginB>() {
            @Override
            public void dataCallback(LoginB obj) {
                handleResult(obj);
            }

            private void handleResult(LoginB obj) {
                view.requestDataFinish();
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    loginResult = obj;
                    view.loginSuccess(obj.getError_reason());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    /**
     * Null until a login succeeds.
     */
    public LoginB getLoginResult() {
        return loginResult;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
