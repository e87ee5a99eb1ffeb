/*
 * Fetches one list through the product controller and keeps it in a list the view reads after
 * requestDataFinish. The shared callback replaces the list's contents on success and shows the
 * server's error text otherwise. Conditions and categories therefore land in the same list.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.bean.CategoriesB;
import com.app.view.BaseView;
import com.app.view.CourseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the course categories, or for type 5 the age conditions, for the category picker.
 */
public class CategoriesPresenter extends BasePresenter {

    private CourseView view;
    /**
     * Created once and only cleared and refilled, so a reference returned by getCategories stays
     * current across loads.
     */
    private List<CategoriesB> categories = new ArrayList<CategoriesB>();

    public CategoriesPresenter(CourseView view) {
        this.view = view;
    }

    public void loadCategories(int type) {
        DataCallback<CategoriesP> callback = new DataCallback<CategoriesP>() {
            @Override
            public void dataCallback(CategoriesP obj) {
                // checkCallbackData from BasePresenter decides first whether the reply is usable,
                // and a false result ends handling here.
                if (!checkCallbackData(obj, true)) {
                    return;
                }
                if (obj.getError() == 0) {
                    // Cleared before adding so a reload replaces the contents instead of
                    // appending. A null list in the reply leaves it empty.
                    categories.clear();
                    if (obj.getCategories() != null) {
                        categories.addAll(obj.getCategories());
                    }
                    view.requestDataFinish();
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        };
        // Type 5 asks for conditions instead of categories, and any other value, e.g. 2, fetches
        // categories.
        if (type == 5) {
            ControllerLocator.getProductController().fetchConditions(callback);
        } else {
            ControllerLocator.getProductController().fetchCategories(callback);
        }
    }

    public List<CategoriesB> getCategories() {
        return categories;
    }

    /**
     * An index outside 0..size-1 gives null instead of throwing; e.g. index 3 of a 3-item list
     * returns null.
     */
    public CategoriesB getCategory(int index) {
        return index >= 0 && index < categories.size() ? categories.get(index) : null;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
