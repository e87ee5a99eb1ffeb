/*
 * A BaseView with no added methods, held and returned by PlainPresenter.
 */
package com.belvodor.app.callback;

import com.app.view.BaseView;

public interface PlainView extends BaseView {
}
