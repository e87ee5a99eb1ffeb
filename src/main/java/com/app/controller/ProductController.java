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
    void fetchProductList(ProductListP productListP, int isHot, int isNewest, int categoryId, String categoryNo, DataCallback<ProductListP> callback);

    /**
     * 获取我的课程
     */
    void fetchMyCourses(ProductListP productListP, DataCallback<ProductListP> callback);

    /**
     * 搜索商品列表
     */
    void searchProducts(ProductListP productListP, String condition, DataCallback<ProductListP> callback);

    /**
     * 获取文章列表
     */
    void fetchArticles(Weixin_articlesP weixin_articlesP, int classify, DataCallback<Weixin_articlesP> callback);

    /**
     * 获取文章列表
     */
    void fetchArticles(Weixin_articlesP weixin_articlesP, DataCallback<Weixin_articlesP> callback);

    /**
     * 关注文章
     */
    void followArticle(String articleId, DataCallback<CategoriesP> callback);

    /**
     * 获取年龄条件
     */
    void fetchConditions(DataCallback<CategoriesP> callback);

}
