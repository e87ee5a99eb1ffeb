/*
 * Edits profile fields for an ActionView through UserProfileController.updateProfile, and loads
 * the category and age lists used for picking them. Each update sends one field with the rest null
 * and reports success through onSelect with the server's reason. A phone change needs two calls in
 * order: sendAuthCode stores the accepted AuthCodeP, then updatePhone sends its random with the
 * typed code. loadAges stores the age map, and getAgeLabels turns it into labels in numeric key
 * order, with ageKeys aligned to them.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.AuthCodeP;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.ProfileP;
import com.app.model.protocol.bean.AgeB;
import com.app.model.protocol.bean.CategoriesB;
import com.app.view.ActionView;
import com.app.view.BaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProfilePresenter extends BasePresenter {

    private UserProfileController userProfileController;
    private ActionView view;
    /**
     * Null until sendAuthCode succeeds. It is kept afterwards, so later updatePhone calls reuse
     * the same random.
     */
    private AuthCodeP authCode;
    private AgeB ages;
    private List<CategoriesB> categories = new ArrayList<>();
    /**
     * Rebuilt by each getAgeLabels call. ageKeys.get(i) is the key whose label is
     * ageLabels.get(i), which lets a picked position be turned back into a key.
     */
    List<Integer> ageKeys;
    List<String> ageLabels;

    public ProfilePresenter(ActionView view) {
        this.view = view;
        if (userProfileController == null) {
            userProfileController = ControllerLocator.getUserProfileController();
        }
    }

    public void updateAge(String age){
        // updateProfile takes seven positional fields; only the age slot is set here and the
        // others are left null.
        userProfileController.updateProfile(null, null, null, null, null, age, null, new DataCallback<ProfileP>() {
            @Override
            public void dataCallback(ProfileP obj) {
                handleResult(obj);
            }

            private void handleResult(ProfileP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    view.onSelect(obj.getError_reason());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    public void updateInterestCourse(String interestCourse){
        // Only the interest course slot is filled; every other profile field is passed as null.
        userProfileController.updateProfile(null, null, null, null, null, null, interestCourse, new DataCallback<ProfileP>() {
            @Override
            public void dataCallback(ProfileP obj) {
                handleResult(obj);
            }

            private void handleResult(ProfileP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    view.onSelect(obj.getError_reason());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    /**
     * mobile fills the third slot, followed by the stored random and then the typed code.
     */
    public void updatePhone(String mobile,String auth_code){
        // Without a code from a successful sendAuthCode no random is sent, and the server refuses.
        userProfileController.updateProfile(null, null, mobile, authCode == null ? null : authCode.getRandom(), auth_code, null, null, new DataCallback<ProfileP>() {
            @Override
            public void dataCallback(ProfileP obj) {
                handleResult(obj);
            }

            private void handleResult(ProfileP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    view.onSelect(obj.getError_reason());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    public void loadCategories(){
        userProfileController.fetchCategoriesList(new DataCallback<CategoriesP>() {
            @Override
            public void dataCallback(CategoriesP obj) {
                handleResult(obj);
            }

            private void handleResult(CategoriesP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    // Each reply replaces the list, so a repeated call adds no duplicates.
                    categories.clear();
                    categories.addAll(obj.getCategories());
                    // requestDataFinish is sent only on success. An error reply shows only a
                    // toast, and categories keeps its previous contents.
                    view.requestDataFinish();
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    public void sendAuthCode(String mobile){
        userProfileController.requestAuthCode(mobile, new DataCallback<AuthCodeP>() {
            @Override
            public void dataCallback(AuthCodeP obj) {
                handleResult(obj);
            }

            private void handleResult(AuthCodeP obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    // The accepted code is stored for updatePhone.
                    authCode = obj;
                    view.onAuthCodeSent(obj.getError_reason());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    public void loadAges(){
        userProfileController.fetchAgeRanges(new DataCallback<AgeB>() {

            @Override
            public void dataCallback(AgeB obj) {
                handleResult(obj);
            }

            private void handleResult(AgeB obj) {
                if (!checkCallbackData(obj, true))
                    return;
                if (obj.getError() == 0) {
                    ages = obj;
                    // onConfirm signals that ages are ready. Call getAgeLabels after it, because
                    // before then the method returns an empty list.
                    view.onConfirm();
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    public List<String> getAgeLabels() {
        // Fresh lists on each call, so repeated calls never pile up entries.
        ageKeys = new ArrayList<>();
        ageLabels = new ArrayList<>();
        if(ages != null){
            for (Map.Entry<String,String> entry : ages.getAges().entrySet()){
                String key = entry.getKey();
                // Keys are parsed so they sort as numbers: "12", "3" and "6" become 3, 6, 12
                // instead of text order. A non-numeric key makes parseInt throw
                // NumberFormatException.
                ageKeys.add(Integer.parseInt(key));
            }
            Collections.sort(ageKeys);
            for (int i = 0; i < ageKeys.size(); i++) {
                // Each label is looked up by its key turned back into text, so a key written as
                // "03" is not found and null is added.
                ageLabels.add(ages.getAges().get("" + ageKeys.get(i)));
            }
        }
        return ageLabels;
    }

    /**
     * Returns null only for an empty list; otherwise position must be in range.
     */
    public CategoriesB getCategory(int position) {
        return categories.size() > 0 ? categories.get(position) : null;
    }

    /**
     * Sends nothing to the server. It only passes both values to the view's onSelectWithExtra.
     */
    public void saveProfile(String selectContent,String extra){
        view.onSelectWithExtra(selectContent,extra);
    }

    public List<CategoriesB> getCategories() {
        return categories;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
