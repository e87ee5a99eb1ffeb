/*
 * logout sends its request through the UserProfileController taken from ControllerLocator.
 * checkCallbackData screens the reply first; an error code of 0 then routes its error_reason text
 * to showResult, and any other code shows that text as a toast.
 */
package com.belvodor.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.ProfileP;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.belvodor.app.callback.ResultView;

/**
 * Logs the user out and passes the reply's text field to a ResultView.
 */
public class TitlePresenter extends BasePresenter {

    private ResultView view;
    private UserProfileController controller;

    public TitlePresenter(ResultView view) {
        this.view = view;
        // The field starts out null, so the locator lookup runs on every construction.
        if (controller == null) {
            controller = ControllerLocator.getUserProfileController();
        }
    }

    public void logout() {
        controller.logout(new DataCallback<ProfileP>() {

            @Override
            public void dataCallback(ProfileP object) {
                handleProfile(object);
            }

            public void handleProfile(ProfileP profileP) {
                // A rejected reply stops here without any view call.
                if (!checkCallbackData(profileP, true)) {
                    return;
                }
                if (profileP.getError() == 0) {
                    view.showResult(profileP.getError_reason());
                } else {
                    view.showToast(profileP.getError_reason());
                }
            }
        });

    }

    @Override
    public BaseView getView() {
        return view;
    }
}
