package com.app.view;

/**
 * The create-student screen fed by CategoryPresenter.
 */
public interface SelectView extends BaseView {
    void updateSuccess();

    void getAgeSuccess();

    void selectedSuccess(String categoryNo, String categoryName);
}
