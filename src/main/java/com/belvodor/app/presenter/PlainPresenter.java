/*
 * Minimal presenter that only holds a PlainView, returns it from getView and does nothing on
 * release.
 */
package com.belvodor.app.presenter;

import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.belvodor.app.callback.PlainView;

public class PlainPresenter extends BasePresenter {

    private PlainView view = null;

    public PlainPresenter(PlainView view) {
        this.view = view;
    }

    @Override
    public void release() {

    }

    @Override
    public BaseView getView() {
        return view;
    }
}
