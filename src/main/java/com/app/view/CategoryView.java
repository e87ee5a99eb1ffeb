package com.app.view;

import com.app.model.protocol.bean.ClassifiesB;

import java.util.List;

/**
 * The article list with its classify tabs, fed by ArticlePresenter.
 */
public interface CategoryView extends BaseView {
    void showError(String msg);

    void setEmptyState(boolean isEmpty);

    void showClassifies(List<ClassifiesB> classifies);

    void showContentLayout();

    void showNoContentLayout();
}
