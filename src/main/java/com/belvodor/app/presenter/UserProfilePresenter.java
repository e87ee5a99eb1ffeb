/*
 * Loads the user's profile and uploads avatars through the UserProfileController, and starts the
 * update service through the base presenter's controller. Each reply first ends the view's loading
 * state, then must pass checkCallbackData, then is shown when its error code is 0, or its
 * error_reason is shown as a toast otherwise. Only profile replies are cached, in a field that
 * getProfile returns.
 */
package com.belvodor.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.ProfileP;
import com.app.model.protocol.UserP;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.belvodor.app.callback.UserProfileView;

public class UserProfilePresenter extends BasePresenter {

    private UserProfileView view = null;
    private UserProfileController controller;

    /**
     * Null until the first successful loadProfile reply; a failed reply leaves the earlier value
     * in place.
     */
    private ProfileP profile;

    public UserProfilePresenter(UserProfileView userProfileView) {
        view = userProfileView;
        controller = ControllerLocator.getUserProfileController();
    }

    public ProfileP getProfile() {
        return profile;
    }

    public void checkUpdate() {
        // Uses the base class's getController rather than the controller field.
        getController().startUpdateService(true);
    }

    public void loadProfile() {
        controller.fetchProfile(profileCallback);
    }

    public void uploadAvatar(String filePath) {
        controller.uploadAvatar(filePath, new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP object) {
                handleUser(object);
            }

            public void handleUser(UserP userP) {
                view.requestDataFinish();
                if (!checkCallbackData(userP, true)) {
                    return;
                }
                if (userP.getError() == 0) {
                    view.showUser(userP);
                } else {
                    view.showToast(userP.getError_reason());
                }
            }

        });

    }

    /**
     * This field initializer runs during construction, so the callback exists before loadProfile
     * can use it, and it reads view only when a reply arrives.
     */
    private DataCallback<ProfileP> profileCallback = new DataCallback<ProfileP>() {
        @Override
        public void dataCallback(ProfileP object) {
            handleProfile(object);
        }

        public void handleProfile(ProfileP profileP) {
            view.requestDataFinish();
            if (!checkCallbackData(profileP, true)) {
                return;
            }
            if (profileP.getError() == 0) {
                // Cached before showProfile, so the view can already read it through getProfile.
                profile = profileP;
                view.showProfile(profileP);
            } else {
                view.showToast(profileP.getError_reason());
            }
        }
    };

    @Override
    public BaseView getView() {
        return view;
    }

    @Override
    public void release() {
    }

}
