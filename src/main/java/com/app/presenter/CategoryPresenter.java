/*
 * Presenter for a selection screen, backed by UserProfileController. It loads the category list
 * and age ranges, and saves a student profile. Results are cached in fields, and the view is told
 * through callbacks (requestDataFinish, getAgeSuccess, updateSuccess) and then reads the data back
 * through the getters. Each callback is first screened by checkCallbackData and shows a toast with
 * the error reason on failure. getAgeLabels must run after loadAges succeeds and before
 * getAgeKeys, which returns what it built.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.bean.AgeB;
import com.app.model.protocol.bean.CategoriesB;
import com.app.view.BaseView;
import com.app.view.SelectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryPresenter extends BasePresenter {
    private UserProfileController controller;
    private SelectView view;
    private CategoriesP categoriesResult;
    /**
     * Parallel to ageLabels: the same index gives an age key and its label.
     */
    List<Integer> ageKeys;
    List<String> ageLabels;
    private AgeB ageResult;
    /**
     * Successful loads append to this list, so calling loadCategories twice duplicates entries.
     */
    private List<CategoriesB> categories = new ArrayList<CategoriesB>();

    public CategoryPresenter(SelectView view) {
        this.view = view;
        // The field is always null at this point, so the controller is always fetched from
        // ControllerLocator.
        if (controller == null)
            controller = ControllerLocator.getUserProfileController();
    }

    /**
     * 加载类目
     */
    public void loadCategories() {
        controller.fetchCategoriesList(new DataCallback() {
            @Override
            public void dataCallback(Object data) {
                // The controller's result is cast to CategoriesP; any other type throws
                // ClassCastException.
                onCategoriesLoaded((CategoriesP) data);
            }

            public void onCategoriesLoaded(CategoriesP p) {
                //验证数据有效性.
                if (!checkCallbackData(p, true))
                    return;
                if (p.getError() == p.ERROR_NONE) {
                    CategoryPresenter.this.categoriesResult = p;
                    // Keeps a reference to the whole response and adds its categories to the
                    // shared list before notifying the view.
                    categories.addAll(p.getCategories());
                    view.requestDataFinish();
                } else {
                    view.showToast(p.getError_reason());
                }
            }

        });
    }

    /**
     * 保存学生资料(姓名,年龄,兴趣课程)
     */
    public void saveStudent(String name, String age, String interestCourse) {
        // The save response is parsed as CategoriesP, and success is judged on getError_code
        // rather than getError.
        controller.createStudent(name,age,interestCourse, new DataCallback() {
            @Override
            public void dataCallback(Object data) {
                onCategoriesSaved((CategoriesP) data);
            }

            public void onCategoriesSaved(CategoriesP p) {
                //验证数据有效性.
                if (!checkCallbackData(p, true))
                    return;
                if (p.getError_code() == p.ERROR_NONE) {
                    view.updateSuccess();
                } else {
                    view.showToast(p.getError_reason());
                }
            }

        });
    }

    public void loadAges() {
        controller.fetchAgeRanges(new DataCallback() {
            @Override
            public void dataCallback(Object data) {
                onAgeLoaded((AgeB) data);
            }

            public void onAgeLoaded(AgeB p) {
                //验证数据有效性.
                if (!checkCallbackData(p, true))
                    return;
                if (p.getError() == p.ERROR_NONE) {
                    // Stored for getAgeLabels; the view is then told ages are ready.
                    ageResult = p;
                   view.getAgeSuccess();
                } else {
                    view.showToast(p.getError_reason());
                }
            }

        });
    }
    /**
     * Rebuilds both lists on every call. Keys are parsed as integers and sorted numerically, then
     * labels are looked up in that order. For example, {"10":"ten","3":"three"} gives keys [3, 10]
     * and labels ["three", "ten"]. A non-numeric key throws NumberFormatException, and before ages
     * load both lists are empty.
     */
    public List<String> getAgeLabels(){
        ageKeys = new ArrayList<Integer>();
        ageLabels = new ArrayList<String>();
        if(ageResult != null){
            for (Map.Entry<String, String> entry : ageResult.getAges().entrySet()) {
                String key = entry.getKey();
                    ageKeys.add(Integer.parseInt(key));
            }
            Collections.sort(ageKeys);
            for(int i = 0;i< ageKeys.size();i++){
                // The key is turned back into a string for lookup, so a key written as "03" looks
                // up "3" and yields a null label.
                ageLabels.add(ageResult.getAges().get(ageKeys.get(i) + ""));
            }
        }
        return ageLabels;
    }
    /**
     * The age keys in the order of getAgeLabels, which fills them.
     */
    public List<Integer> getAgeKeys() {
        // Null until getAgeLabels has run once.
        return ageKeys;
    }

    @Override
    public BaseView getView() {
        return view;
    }

    public void onCategorySelected(String categoryNo, String categoryName) {
        view.selectedSuccess(categoryNo,categoryName);
    }

    public List<CategoriesB> getCategories() {
        return categories;
    }

    public CategoriesB getCategory(int index) {
        // Returns null only when no categories are loaded; otherwise the index must be within
        // range.
        return categories.size() > 0 ? categories.get(index) : null;
    }

}
