/*
 * Holds one category entry as plain data on BaseBean, with string fields, an int id, an int is_hot
 * and two icon URL strings, behind getters and setters with no checks.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

public class CategoriesB extends BaseBean {
    private String category_no;

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    /**
     * Declared after its accessors, which changes nothing for them. Like every field here it has
     * no initializer, so strings read null and ints 0 until set.
     */
    private String short_name;
    private String condition;
    private int id;
    private String name;
    private String category_icon_url;
    /**
     * Kept as an int, not a boolean, so reading it as a flag means comparing the number; it reads
     * 0 when never set.
     */
    private int is_hot;
    private String condition_icon_url;

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public String getCategory_no() {
        return category_no;
    }

    public void setCategory_no(String category_no) {
        this.category_no = category_no;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory_icon_url() {
        return category_icon_url;
    }

    public void setCategory_icon_url(String category_icon_url) {
        this.category_icon_url = category_icon_url;
    }

    public String getCondition_icon_url() {
        return condition_icon_url;
    }

    public void setCondition_icon_url(String condition_icon_url) {
        this.condition_icon_url = condition_icon_url;
    }
}
