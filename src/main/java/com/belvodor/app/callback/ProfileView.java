/*
 * A BaseView that also receives a ProfileP to display.
 */
package com.belvodor.app.callback;

import com.app.model.protocol.ProfileP;
import com.app.view.BaseView;

public interface ProfileView extends BaseView {

    void showProfile(ProfileP profile);

}
