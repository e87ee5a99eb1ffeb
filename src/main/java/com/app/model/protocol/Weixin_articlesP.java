/*
 * Holds two lists on top of BaseListProtocol: classifies of ClassifiesB and weixin_articles of
 * Weixin_articlesB. Both are null until set, and each setter keeps the very list it is given.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ClassifiesB;
import com.app.model.protocol.bean.Weixin_articlesB;

import java.util.List;

/**
 * 微信公众文章列表实体
 */
public class Weixin_articlesP extends BaseListProtocol {

    private List<ClassifiesB> classifies;
    private List<Weixin_articlesB> weixin_articles;

    public List<ClassifiesB> getClassifies() {
        return classifies;
    }

    public void setClassifies(List<ClassifiesB> classifies) {
        this.classifies = classifies;
    }

    public List<Weixin_articlesB> getWeixin_articles() {
        return weixin_articles;
    }

    public void setWeixin_articles(List<Weixin_articlesB> weixin_articles) {
        this.weixin_articles = weixin_articles;
    }
}
