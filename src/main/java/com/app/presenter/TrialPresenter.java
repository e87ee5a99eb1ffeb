/*
 * Gives a TrialView a paged product list and keeps the category list and banners from the replies.
 * The list is either filtered by isHot, isNewest, categoryId and categoryNo, or found by tag
 * search. reloadProducts starts over by nulling response's product list, which makes
 * productCallback clear products, while loadNextPage reuses response so the next page is appended.
 * Filters set through the setters apply from the next load. reset clears the filters but leaves
 * tag and showAll.
 */
package com.app.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.ProductController;
import com.app.model.protocol.ProductListP;
import com.app.model.protocol.bean.BannersB;
import com.app.model.protocol.bean.CategoriesB;
import com.app.model.protocol.bean.ProductB;
import com.app.util.LogUtil;
import com.app.view.BaseView;
import com.app.view.TrialView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads trial products by hot flag and category, or by tag search when a tag is set; one
 * response carries paging state.
 */
public class TrialPresenter extends BasePresenter {

    private TrialView view = null;
    private ProductListP response = new ProductListP();
    private List<ProductB> products = new ArrayList<>();
    private List<CategoriesB> categories = new ArrayList<>();
    private int isHot = 0;
    private int isNewest = 0;
    /**
     * The default category id is -1 (no filter); reset restores it along with the other filters.
     */
    private int categoryId = -1;
    private String categoryNo = "";

    /**
     * When non-empty, loadProducts searches by tag alone and ignores every filter field.
     */
    private String tag = null;

    /**
     * When true, a rebuilt category list starts with an added 全部 entry whose id is 0.
     */
    private boolean showAll = false;

    private ProductController productController;

    public TrialPresenter(TrialView view) {
        this.view = view;
        this.productController = ControllerLocator.getProductController();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setCategories(List<CategoriesB> categories) {
        // The list is kept by reference, and productCallback clears and refills it when a reply
        // brings categories, so the caller's list changes too.
        this.categories = categories;
    }

    public List<CategoriesB> getCategories() {
        return categories;
    }

    public List<BannersB> getBanners(){
        // Taken from the last accepted reply, so before the first success it is whatever the fresh
        // ProductListP holds.
        return response.getBanners();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Nothing is fetched here; call reloadProducts to load with the cleared filters.
     */
    public void reset() {
        isHot = 0;
        isNewest = 0;
        categoryId = -1;
        categoryNo = "";
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<ProductB> getProducts() {
        return products;
    }

    public ProductB getProduct(int position) {
        return products.size() > 0 ? products.get(position) : null;
    }



    public void reloadProducts() {
        // Nulling the list marks the next reply as a first page, so productCallback clears
        // products.
        response.setProducts(null);
        loadProducts();
    }

    public void loadNextPage() {
        if (response == null) {
            return;
        }
        if (response.isLastPaged()) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The toast shows at once, and the loading state ends 222 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestDataFinish();
                }
            }, 222L);
            view.showToast("没有更多了");
            return;
        }

        loadProducts();
    }

    public boolean isLastPage() {
        return response.isLastPaged();
    }

    private void loadProducts() {
        if (TextUtils.isEmpty(tag)) {
            productController.fetchProductList(response, isHot, isNewest, categoryId, categoryNo, productCallback);
        } else {
            productController.searchProducts(response, tag, productCallback);
        }
    }

    private DataCallback<ProductListP> productCallback = new DataCallback<ProductListP>() {
        @Override
        public void dataCallback(ProductListP obj) {
            handleResult(obj);
        }

        private void handleResult(ProductListP obj) {
            view.requestDataFinish();

            // The clear happens before the reply is checked, so a failed reload still empties the
            // list.
            if (response.getProducts() == null) {
                products.clear();
            }
            if (!checkCallbackData(obj, true)) {
                view.getCourseDataFail();
                LogUtil.debug("XX", "TrialPresenter:checkCallbackData错误:" + obj);
                return;
            }
            // Categories come from any reply that passes checkCallbackData, even one without
            // products or with a non-zero error.
            if(obj.getCategories() != null && obj.getCategories().size() > 0){
                if(categories == null){
                    categories = new ArrayList<>();
                }else{
                    categories.clear();
                }
                if(showAll){
                    CategoriesB allCategories = new CategoriesB();
                    allCategories.setName("全部");
                    allCategories.setId(0);
                    allCategories.setShort_name("全部");
                    categories.add(allCategories);
                }
                categories.addAll(obj.getCategories());
            }
            if (obj.getProducts() == null) {
                view.getCourseDataFail();
                return;
            }
            if (obj.getError() == 0) {
                // response moves forward only here, even for an empty page. Every other reply
                // leaves the paging state as it was.
                response = obj;
                // An empty page adds nothing and is reported through getCourseDataFail, although
                // response has already moved on.
                if (obj.getProducts().size() > 0) {
                    products.addAll(obj.getProducts());
                    view.getCourseDataSuccess();
                } else {
                    view.getCourseDataFail();
                }
                // On the last page a null row goes at the end of a list that has products; an empty
                // list stays empty, so dataChanged gets true.
                if (isLastPage() && !products.isEmpty()) {
                    // 加载更多显示
                    products.add(null);
                }
                view.dataChanged(products.isEmpty());

            } else {
                view.getCourseDataFail();
                view.showToast(obj.getError_reason());
            }
        }
    };

    @Override
    public void release() {

    }

    @Override
    public BaseView getView() {
        return view;
    }
}
