/*
 * Builds GET requests for product lists, search results, the user's courses, articles, categories
 * and conditions, and for an article follow count, and hands each to the shared HTTP caller with
 * the AppState base URL and headers. The paged methods read the previous page object to work out
 * the next page number, so a caller passes null for a first load and the last response for each
 * further load. Every result, success or failure, reaches the caller only through the given
 * DataCallback, as an object of the named protocol class.
 */
package com.app.controller.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.ProductController;
import com.app.model.AppState;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.ProductListP;
import com.app.model.protocol.Weixin_articlesP;

public class ProductControllers implements ProductController {
    private static ProductController instance = null;

    private ProductControllers(){
    }

    /**
     * Creates the single instance lazily on the first call; later calls return that same object,
     * and the class holds no other state.
     */
    public static ProductController getInstance(){
        if(instance == null)
            instance = new ProductControllers();
        return instance;
    }

    @Override
    public void fetchProductList(ProductListP cur, int is_hot,int is_newest,int category_id,String category_no, DataCallback<ProductListP> callback) {
        String url = AppState.getInstance().getUrl("/api/products");
        int page = 1;
        // A previous page counts only when it has a product list and a non-zero current page;
        // otherwise the request starts at page 1.
        if(cur != null && cur.getProducts() != null && cur.getCurrent_page() != 0){
            // The next page is current plus one, capped at the total: current 3 of 5 gives 4,
            // while current 5 of 5 gives 6, which the cap turns back into 5, so asking past the
            // end repeats the last page.
            page = cur.getCurrent_page()  + 1 ;
            page = page >= cur.getTotal_page() ? cur.getTotal_page() : page;
        }

        url += ("?page=" + page);
        // is_hot and is_newest are sent only when positive, so 0 or a negative value leaves them
        // out of the query.
        if(is_hot > 0){
            url += ("&is_hot=" + is_hot);
        }
        if(is_newest > 0)
            url += ("&is_newest=" + is_newest);
        // Unlike the two flags, a category id of 0 is sent; pass a negative id to leave it out.
        if(category_id >= 0)
            url += ("&category_id=" + category_id);
        if(!TextUtils.isEmpty(category_no))
            url += ("&category_no=" + category_no);

        HTTPCaller.Instance().get(ProductListP.class,"",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void searchProducts(ProductListP cur, String condition, DataCallback<ProductListP> callback) {
        String url = AppState.getInstance().getUrl("/api/products");
        int page = 1;
        if(cur != null && cur.getProducts() != null && cur.getCurrent_page() != 0){
            page = cur.getCurrent_page()  + 1 ;
            page = page >= cur.getTotal_page() ? cur.getTotal_page() : page;
        }

        url += ("?page=" + page);
        // The search text is URL-encoded so spaces or ampersands stay inside the condition value;
        // an empty or null condition sends only the page.
        if(!TextUtils.isEmpty(condition))
            url += ("&condition=" + Uri.encode(condition));

        HTTPCaller.Instance().get(ProductListP.class,"",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchMyCourses(ProductListP cur, DataCallback<ProductListP> callback) {
        String url = AppState.getInstance().getUrl("/api/users/course");
        int page = 1;
        // Same paging rule as the product list, but the previous page must hold a course list
        // rather than a product list.
        if(cur != null && cur.getCourses() != null && cur.getCurrent_page() != 0){
            page = cur.getCurrent_page()  + 1 ;
            page = page >= cur.getTotal_page() ? cur.getTotal_page() : page;
        }

        url += ("?page=" + page);

        HTTPCaller.Instance().get(ProductListP.class,"",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchArticles(Weixin_articlesP cur, DataCallback<Weixin_articlesP> callback) {
        String url = AppState.getInstance().getUrl("/api/weixin_articles");
        int page = 1;
        // Paging checks the previous page's article list and uses the same next-page cap.
        if(cur != null && cur.getWeixin_articles() != null && cur.getCurrent_page() != 0){
            page = cur.getCurrent_page()  + 1 ;
            page = page >= cur.getTotal_page() ? cur.getTotal_page() : page;
        }

        url += ("?page=" + page);

        HTTPCaller.Instance().get(Weixin_articlesP.class,"",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchArticles(Weixin_articlesP cur, int classify, DataCallback<Weixin_articlesP> callback) {
        String url = AppState.getInstance().getUrl("/api/weixin_articles");
        int page = 1;
        if(cur != null && cur.getWeixin_articles() != null && cur.getCurrent_page() != 0){
            page = cur.getCurrent_page()  + 1 ;
            page = page >= cur.getTotal_page() ? cur.getTotal_page() : page;
        }

        url += ("?page=" + page);
        // classify is always sent, including 0 or negative values, unlike the optional
        // product-list filters.
        url += ("&classify=" + classify);

        HTTPCaller.Instance().get(Weixin_articlesP.class,"",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchCategories(DataCallback<CategoriesP> callback) {
        String url = AppState.getInstance().getUrl("/api/products/categories");

        // Categories and conditions share the CategoriesP response type and differ only in path
        // and in the string passed as second argument.
        HTTPCaller.Instance().get(CategoriesP.class,"getCategories",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchConditions(DataCallback<CategoriesP> callback) {
        String url = AppState.getInstance().getUrl("/api/products/get_conditions");

        HTTPCaller.Instance().get(CategoriesP.class,"getConditions",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void followArticle(String articleId, DataCallback<CategoriesP> callback) {
        String url = AppState.getInstance().getUrl("/api/weixin_articles/calculate_follow_num");
        // The id is sent without encoding.
        url += ("?id=" + articleId);
        // The follow request also parses its reply as CategoriesP.
        HTTPCaller.Instance().get(CategoriesP.class,"follow",url,AppState.getInstance().getHeaders(),callback);
    }

}
