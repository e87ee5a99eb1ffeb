/*
 * A BaseView that also displays a result string, which TitlePresenter supplies after logout.
 */
package com.belvodor.app.callback;

import com.app.view.BaseView;

public interface ResultView extends BaseView {

    void showResult(String result);

}
