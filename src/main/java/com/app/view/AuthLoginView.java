package com.app.view;

/**
 * The login screen: the SMS code request and the login result.
 */
public interface AuthLoginView extends BaseView {
    void sendAuthCodeSuccess();

    void sendAuthCodeFail(String msg);

    void loginSuccess(String msg);
}
