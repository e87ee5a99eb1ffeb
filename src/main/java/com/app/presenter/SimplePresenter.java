package com.app.presenter;

import com.app.view.BaseView;
import com.app.view.SimpleView;

/**
 * Presenter of a static screen: it loads nothing.
 */
public class SimplePresenter extends BasePresenter {

    private SimpleView view;

    public SimplePresenter(SimpleView view) {
        this.view = view;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
