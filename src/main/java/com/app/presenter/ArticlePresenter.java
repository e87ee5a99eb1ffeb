/*
 * Pages through Weixin_articlesB entries for a CategoryView, filtered by the classify at
 * classifyIndex once classifies are known, and follows articles. response keeps the last accepted
 * reply, and a null article list in it marks a fresh load, so articlesCallback clears articles
 * before adding the reply. The first reply that brings classifies switches to classify mode and
 * reloads. After that, loadArticles and loadNextPage both send the selected classify.
 * followArticle updates the cached article in place, so the list can be redrawn without another
 * fetch.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.ProductController;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.Weixin_articlesP;
import com.app.model.protocol.bean.ClassifiesB;
import com.app.model.protocol.bean.Weixin_articlesB;
import com.app.util.LogUtil;
import com.app.view.BaseView;
import com.app.view.CategoryView;
import com.base.app.edu.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlePresenter extends BasePresenter {

    private CategoryView view = null;
    /**
     * Last accepted reply. Its article list is set to null to mark the next reply as a first page,
     * and on success the reply itself replaces it.
     */
    private Weixin_articlesP response = new Weixin_articlesP();
    private List<Weixin_articlesB> articles = new ArrayList<>();
    /**
     * Stays null until a reply carries a non-empty classify list. While it is null, articles are
     * fetched without a classify.
     */
    private List<ClassifiesB> classifies = null;
    /**
     * Position in classifies. Both load methods lower it to the last index when it runs past the
     * end.
     */
    private int classifyIndex = 0;

    private ProductController productController;

    public ArticlePresenter(CategoryView view) {
        this.view = view;
        this.productController = ControllerLocator.getProductController();
    }

    /**
     * The reply passes through checkCallbackData first, so session, logout and network failures
     * are handled there and no article changes.
     */
    public void followArticle(final String articleId) {
        this.productController.followArticle(articleId, new DataCallback<CategoriesP>() {
            @Override
            public void dataCallback(CategoriesP obj) {
                handleResult(obj);
            }

            private void handleResult(CategoriesP obj) {
                if (!checkCallbackData(obj, true)) {
                    return;
                }
                // Error 0 sends its reason to showError and any other code sends it to showToast;
                // followed records which branch ran. On error 0 the article is followed: it
                // counts one more follow, once.
                if (obj.getError() == 0) {
                    followed = true;
                    for (Weixin_articlesB article : articles) {
                        // Ids are compared as text, so id 42 matches "42". The is_follow_for_app
                        // check keeps a repeated success from adding a second follow.
                        if (articleId.equals(article.getId() + "") && !article.is_follow_for_app()) {
                            article.setIs_follow_for_app(true);
                            // follow_num is held as text, so "12" becomes "13". A non-numeric
                            // value makes Integer.parseInt throw NumberFormatException.
                            article.setFollow_num((Integer.parseInt(article.getFollow_num()) + 1) + "");
                            view.setEmptyState(false);
                        }
                    }
                    view.showError(obj.getError_reason());
                } else {
                    followed = false;
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    private boolean followed;

    public int getClassifyIndex(){
        return classifyIndex;
    }

    public void setClassifyIndex(int classifyIndex){
        this.classifyIndex = classifyIndex;
    }

    public List<Weixin_articlesB> getArticles() {
        return articles;
    }

    /**
     * Returns null only when the list is empty; otherwise i must be a valid index.
     */
    public Weixin_articlesB getArticle(int i) {
        return articles.size() > 0 ? articles.get(i) : null;
    }

    /**
     * Restarts from the first page. Nulling the article list in response makes articlesCallback
     * clear articles when the reply arrives.
     */
    public void loadArticles(){
        if(classifies == null){
            response.setWeixin_articles(null);
            productController.fetchArticles(response,articlesCallback);
        }else{
            // Clamps a stale index to the last classify; classifies is never installed empty.
            if(classifyIndex >= classifies.size()){
                classifyIndex = classifies.size() -1;
            }
            int classify = classifies.get(classifyIndex).getClassify();
            response.setWeixin_articles(null);
            productController.fetchArticles(response, classify, articlesCallback);
        }
    }

    public List<ClassifiesB> getClassifies() {
        return classifies;
    }

    /**
     * Unlike loadArticles, this keeps the article list in response, so the reply is appended to
     * articles instead of replacing them.
     */
    public void loadNextPage() {
        if (response == null) {
            return;
        }
        if (response.isLastPaged()) {
            view.requestDataFinish();
            view.showToast(R.string.already_last_page);
            return;
        }
        // 没有分类时按不分类的方式加载下一页
        if (classifies == null) {
            productController.fetchArticles(response, articlesCallback);
            return;
        }
        // Same clamp as in loadArticles: index 4 with 3 classifies becomes 2.
        if(classifyIndex >= classifies.size()){
            classifyIndex = classifies.size() -1;
        }
        int classify = classifies.get(classifyIndex).getClassify();
        productController.fetchArticles(response, classify, articlesCallback);
    }

    /**
     * Both load paths share this callback, and every reply ends the view's loading state before
     * anything else runs.
     */
    private DataCallback<Weixin_articlesP> articlesCallback = new DataCallback<Weixin_articlesP>() {
        @Override
        public void dataCallback(Weixin_articlesP obj) {
            handleResult(obj);
        }

        private void handleResult(Weixin_articlesP obj) {
            view.requestDataFinish();
            // The clear happens before the reply is checked, so a failed first page also leaves
            // the list empty.
            if (response.getWeixin_articles() == null) {
                articles.clear();
            }
            if (!checkCallbackData(obj, true)) {
                view.showNoContentLayout();
                LogUtil.debug("XX", "checkCallbackData错误");
                return;
            }
            // The first reply that carries classifies only installs them and reloads with the
            // first classify; its articles are not added. An empty classify list counts as none.
            if (classifies == null && obj.getClassifies() != null && !obj.getClassifies().isEmpty()) {
                classifies = obj.getClassifies();
                view.showClassifies(classifies);
                loadArticles();
            }else if (obj.getWeixin_articles() != null) {
                if (obj.getError() == 0) {
                    view.showContentLayout();
                    // response moves forward only for a reply with articles and error 0. A failed
                    // page keeps the old paging state, so loadNextPage can retry it.
                    response = obj;
                    if(obj.getWeixin_articles() != null){
                        articles.addAll(obj.getWeixin_articles());
                    }
                    view.setEmptyState(articles.isEmpty());
                } else {
                    view.showToast(obj.getError_reason());
                }
            } else {
                view.showNoContentLayout();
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
