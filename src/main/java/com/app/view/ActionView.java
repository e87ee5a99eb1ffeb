package com.app.view;

/**
 * A profile editor fed by ProfilePresenter.
 */
public interface ActionView extends BaseView {
    void onSelect(String msg);

    void onAuthCodeSent(String msg);

    void onConfirm();

    void onSelectWithExtra(String ids, String labels);
}
