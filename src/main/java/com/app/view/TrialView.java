package com.app.view;

/**
 * A course list fed by TrialPresenter.
 */
public interface TrialView extends BaseView {
    void dataChanged(boolean isEmpty);

    void getCourseDataSuccess();

    void getCourseDataFail();
}
