/*
 * Data holder for one article with plain getters and setters. Counts are strings and the follow
 * state is a boolean, so only id and is_follow_for_app have non-null defaults (0 and false).
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * An article. click_num and follow_num arrive as text; is_follow_for_app tells whether this
 * account already follows it.
 */
public class Weixin_articlesB extends BaseBean {
    private int id;
    private String title;
    private String content;
    private String image_small_url;
    /**
     * updated_at is stored as text and is never parsed into a date.
     */
    private String updated_at;
    private String url;
    /**
     * These counts are strings, so any arithmetic or comparison needs parsing first, and a null or
     * non-numeric value must be handled.
     */
    private String click_num;
    private String follow_num;
    private boolean is_follow_for_app;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    /**
     * The getter keeps the field's own name, without a get prefix, while its setter is
     * setIs_follow_for_app, so search for both names when renaming.
     */
    public boolean is_follow_for_app() {
        return is_follow_for_app;
    }

    public void setIs_follow_for_app(boolean is_follow_for_app) {
        this.is_follow_for_app = is_follow_for_app;
    }
}
