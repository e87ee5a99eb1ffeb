package com.app.view;

/**
 * What every presenter may ask of its screen: toasts, the end or failure of a request and the
 * no-network notices.
 */
public interface BaseView {
    void showToast(int resId);

    void showToast(String msg);

    void startRequestData();

    void requestDataFinish();

    void requestDataFail(String msg);

    void netUnable();

    void netUnablePrompt();
}
