package com.app.controller;

import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.ProductListP;
import com.app.model.protocol.Weixin_articlesP;

/**
 * 产品控制器
 *
 */
public interface ProductController {
    /**
     * 获取产品分类
     */
    void fetchCategories(DataCallback<CategoriesP> callback);

    /**
     * 产品列表
     */
    void fetchProductList(ProductListP productListP, int catrgoryID, int sortType, int page, String size, DataCallback<ProductListP> callback);

    /**
     * 获取商品列表
     */
    void fetchProductList(ProductListP productListP, DataCallback<ProductListP> callback);

    /**
     * 搜索商品列表
     */
    void searchProducts(ProductListP productListP, String key, DataCallback<ProductListP> callback);

    /**
     * 获取文章列表
     */
    void fetchArticles(Weixin_articlesP weixin_articlesP, int page, DataCallback<Weixin_articlesP> callback);

    /**
     * 获取文章列表
     */
    void fetchArticles(Weixin_articlesP weixin_articlesP, DataCallback<Weixin_articlesP> callback);

    /**
     * 根据key获取分类
     */
    void fetchCategoriesByKey(String key, DataCallback<CategoriesP> callback);

    /**
     * 获取所有分类
     */
    void fetchAllCategories(DataCallback<CategoriesP> callback);

}
