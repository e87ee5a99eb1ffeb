/*
 * A BaseView with no added methods, held by VersionPresenter and returned from getView.
 */
package com.belvodor.app.callback;

import com.app.view.BaseView;

public interface VersionView extends BaseView {

}
