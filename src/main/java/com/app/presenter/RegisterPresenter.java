/*
 * Registers an account for a RegisterView in two steps. sendAuthCode stores the server's
 * AuthCodeP, and register then sends the mobile, the password, its random and the typed code. On
 * success, the reply's has_student flag is kept for isHasStudent, and the view gets
 * registerSuccess with the server's reason. Replies that checkCallbackData accepts but that carry
 * an error go to showToast.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.AuthCodeP;
import com.app.model.protocol.bean.LoginB;
import com.app.view.BaseView;
import com.app.view.RegisterView;
import com.base.app.edu.R;

public class RegisterPresenter extends BasePresenter {

    private UserProfileController userProfileController;
    private RegisterView view;
    /**
     * Set by a successful sendAuthCode; a later success replaces it.
     */
    private AuthCodeP authCode = null;
    private boolean hasStudent;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
        if (userProfileController == null) {
            userProfileController = ControllerLocator.getUserProfileController();
        }
    }

    @Override
    public BaseView getView() {
        return view;
    }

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

    public void register(String mobile,String verifyCode,String password) {
        // Without a stored code nothing is sent. The view gets a prompt and its loading state
        // ends.
        if(authCode == null){
            view.showToast(R.string.bindphone_get_the_captcha);
            view.requestDataFinish();
        }else{
            userProfileController.register(mobile,password,authCode.getRandom(),verifyCode, new DataCallback<LoginB>() {
                @Override
                public void dataCallback(LoginB obj) {
                    handleResult(obj);
                }

                private void handleResult(LoginB obj) {
                    // Runs before the check, so the loading state ends for every reply, including
                    // null ones.
                    view.requestDataFinish();
                    if (!checkCallbackData(obj, true))
                        return;
                    if (obj.getError() == 0) {
                        hasStudent = obj.isHas_student();
                        view.registerSuccess(obj.getError_reason());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            });
        }
    }

    /**
     * False until a registration succeeds.
     */
    public boolean isHasStudent() {
        return hasStudent;
    }
}
