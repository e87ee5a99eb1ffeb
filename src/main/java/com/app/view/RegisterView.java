package com.app.view;

/**
 * The register screen: the SMS code request and the register result.
 */
public interface RegisterView extends BaseView {
    void sendAuthCodeSuccess();

    void sendAuthCodeFail(String msg);

    void registerSuccess(String msg);
}
