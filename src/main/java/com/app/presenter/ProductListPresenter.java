/*
 * Keeps a product list for a ToggleView and fills it from productCallback. Each accepted reply is
 * appended to products and then replaces response. response's product list therefore decides
 * whether the next reply starts a new list or extends it.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.ProductController;
import com.app.model.protocol.ProductListP;
import com.app.model.protocol.bean.ProductB;
import com.app.util.LogUtil;
import com.app.view.BaseView;
import com.app.view.ToggleView;

import java.util.ArrayList;
import java.util.List;

public class ProductListPresenter extends BasePresenter {

    private ToggleView view;
    private ProductListP response = new ProductListP();
    private List<ProductB> products = new ArrayList<>();

    private ProductController productController;

    public ProductListPresenter(ToggleView  view) {
        this.view = view;

        this.productController = ControllerLocator.getProductController();
    }

    private DataCallback<ProductListP> productCallback= new DataCallback<ProductListP>() {
        @Override
        public void dataCallback(ProductListP obj) {
            handleResult(obj);
        }

        private void handleResult(ProductListP obj) {
            view.requestDataFinish();

            // The clear depends on the previous reply: a fresh ProductListP, or one whose list was
            // set to null, starts over.
            if (response.getProducts() == null) {
                products.clear();
            }
            if (!checkCallbackData(obj, true)) {
                LogUtil.debug("XX", "checkCallbackData错误");
                return;
            }
            // A reply without a product list is dropped, and the view keeps its current state.
            if (obj.getProducts() == null) return;
            if (obj.getError() == 0) {
                response = obj;
                if (obj.getProducts() != null) {
                    products.addAll(obj.getProducts());
                }
                // An empty result gets one null row, so setChecked always receives false below.
                if (products.size() <= 0) {
                    products.add(null);
                }
                view.setChecked(products.isEmpty());
            } else {
                view.showToast(obj.getError_reason());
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
