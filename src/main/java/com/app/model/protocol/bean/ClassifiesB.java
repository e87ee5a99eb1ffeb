package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * An article category: classify is the number sent back to filter the articles.
 */
public class ClassifiesB extends BaseBean {
    private int classify;
    private String name;

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
