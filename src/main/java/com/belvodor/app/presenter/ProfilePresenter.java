package com.belvodor.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.ProfileP;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.belvodor.app.callback.ProfileView;

/**
 * Sends a profile update that carries only the name and passes the reply to a ProfileView.
 */
public class ProfilePresenter extends BasePresenter {

    private ProfileView view = null;
    private UserProfileController controller;

    public ProfilePresenter(ProfileView profileView) {
        view = profileView;
        controller = ControllerLocator.getUserProfileController();
    }

    /**
     * Every field except the name is null, so only the name is sent with the update.
     */
    public void updateName(String name) {
        controller.updateProfile(name, null, null, null, null, null, null, new DataCallback<ProfileP>() {

            @Override
            public void dataCallback(ProfileP object) {
                handleProfile(object);
            }

            public void handleProfile(ProfileP profileP) {
                // The loading state ends before validation, so it also ends when the reply is
                // rejected.
                view.requestDataFinish();
                if (!checkCallbackData(profileP, true)) {
                    return;
                }
                // An error code of 0 means success; any other code shows the server's reason as a
                // toast.
                if (profileP.getError() == 0) {
                    view.showProfile(profileP);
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

    @Override
    public void release() {
    }

}
