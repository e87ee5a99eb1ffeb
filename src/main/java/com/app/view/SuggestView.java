package com.app.view;

/**
 * The feedback screen fed by SuggestPresenter.
 */
public interface SuggestView extends BaseView {
    void createSuggestSuccess();

    void createSuggestFail(String error);
}
