/*
 * Plain data holder with one getter and setter per field and no logic. The number fields default
 * to 0, and the text fields and tags default to null until set. Code that reads a field one of the
 * two lists does not fill must therefore expect 0 or null.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

import java.util.List;

/**
 * A trial product in a list, or a booked trial (title, student_name, get_time) in the user's
 * course list.
 */
public class ProductB extends BaseBean {
    /**
     * There are two identifiers here, the numeric product_id and the text product_no.
     * DetailsPresenter.loadDetails takes a product number or, failing that, an id.
     */
    private int product_id;
    private String product_no;
    private String name;
    private String title;
    private String introduce;
    private String image_small_url;
    /**
     * get_the_num is a plain int, so an absent value reads as 0.
     */
    private int get_the_num;
    /**
     * is_hot is an int, not a boolean, so callers must compare it against a number rather than
     * test it directly.
     */
    private int is_hot;
    /**
     * tags may be null as well as empty, so guard before iterating.
     */
    private List<String> tags;
    private String student_name;
    /**
     * get_time is kept as text and is never parsed into a date here.
     */
    private String get_time;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public int getGet_the_num() {
        return get_the_num;
    }

    public void setGet_the_num(int get_the_num) {
        this.get_the_num = get_the_num;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }
}
