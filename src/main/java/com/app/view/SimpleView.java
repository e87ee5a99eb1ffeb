package com.app.view;

/**
 * A static screen fed by SimplePresenter.
 */
public interface SimpleView extends BaseView {
    void dataChanged();
}
