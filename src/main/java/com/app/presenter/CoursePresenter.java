/*
 * Fetches courses through ProductController.fetchMyCourses and reports each reply to a
 * ListDataView. loadCourses nulls the course list in response, so courseCallback clears courses.
 * loadNextPage reuses response, so the next page is appended. Every reply first ends the view's
 * loading state, and any failure calls getDataFail.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.ProductController;
import com.app.model.protocol.ProductListP;
import com.app.model.protocol.bean.ProductB;
import com.app.util.LogUtil;
import com.app.view.BaseView;
import com.app.view.ListDataView;
import com.base.app.edu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the course list for a ListDataView; response holds the paging state between calls.
 */
public class CoursePresenter extends BasePresenter{


    private ListDataView view = null;
    private ProductListP response = new ProductListP();
    private List<ProductB> courses = new ArrayList<>();

    private ProductController productController;

    public CoursePresenter(ListDataView view) {
        this.view = view;
        this.productController = ControllerLocator.getProductController();
    }

    public List<ProductB> getCourses() {
        return courses;
    }

    /**
     * Returns null for an empty list, and also at the position of the null placeholder row.
     */
    public ProductB getCourse(int position) {
        return courses.size() > 0 ? courses.get(position) : null;
    }


    public void loadCourses(){
        response.setCourses(null);
        productController.fetchMyCourses(response,courseCallback);
    }

    /**
     * On the last page the toast appears only when courses are listed, but the loading state
     * always ends.
     */
    public void loadNextPage() {
        if (response == null) {
            return;
        }
        if (response.isLastPaged()) {
            if (courses != null && courses.size() > 0) {
                view.showToast(R.string.already_last_page);
            }
            view.requestDataFinish();
            return;
        }
        productController.fetchMyCourses(response,courseCallback);
    }

    private DataCallback<ProductListP> courseCallback = new DataCallback<ProductListP>() {
        @Override
        public void dataCallback(ProductListP obj) {
            handleResult(obj);
        }

        private void handleResult(ProductListP obj) {
            view.requestDataFinish();
            // The clear happens before the reply is checked, so a failed reload leaves the list
            // empty.
            if (response.getCourses() == null) {
                courses.clear();
            }
            if (!checkCallbackData(obj, true)) {
                view.getDataFail();
                LogUtil.debug("XX", "checkCallbackData错误");
                return;
            }
            // A reply with no course list counts as a failure even when its error is 0.
            if (obj.getCourses() == null) {
                view.getDataFail();
                return;
            }
            if (obj.getError() == 0) {
                // response is replaced only here, so a failed page keeps the previous paging state
                // for a retry.
                response = obj;
                courses.addAll(obj.getCourses());
                // An empty last page adds one null placeholder, the tip row, and keeps the list
                // shown so that row is seen; dataChanged gets false.
                if(isLastPage() && courses.size() <= 0){
                    view.getDataSuccess();
                    courses.add(null);
                }else{
                    view.getDataSuccess();
                }
                view.dataChanged(courses.isEmpty());

            } else {
                view.getDataFail();
                view.showToast(obj.getError_reason());

            }
        }
    };

    /**
     * Reads the last accepted reply. Before any reply, it reads the fresh ProductListP created
     * with the presenter.
     */
    public boolean isLastPage() {
        return response.isLastPaged();
    }

    @Override
    public void release() {

    }

    @Override
    public BaseView getView() {
        return view;
    }
}
