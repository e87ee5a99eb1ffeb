/*
 * A BaseView fed by UserProfilePresenter with profile data from loading and user data after an
 * avatar upload.
 */
package com.belvodor.app.callback;

import com.app.model.protocol.ProfileP;
import com.app.model.protocol.UserP;
import com.app.view.BaseView;

public interface UserProfileView extends BaseView {

    void showProfile(ProfileP profile);

    void showUser(UserP user);

}
