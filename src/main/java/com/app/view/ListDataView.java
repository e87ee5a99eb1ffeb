package com.app.view;

/**
 * A paged list fed by CoursePresenter.
 */
public interface ListDataView extends BaseView {
    void dataChanged(boolean isEmpty);

    void getDataSuccess();

    void getDataFail();
}
