/*
 * Holds the detail fields of one item: a numeric id, descriptive strings, two int fields and two
 * string lists. It is a plain data holder on BaseBean; each getter returns the field as stored and
 * each setter replaces it, with no checks or conversion. No field has an initializer, so every
 * String and List reads null and every int reads 0 until set.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

import java.util.List;

public class DetailsB  extends BaseBean {
    /**
     * An int, while StudentB uses a long id; values above Integer.MAX_VALUE cannot be held here.
     */
    private int id;
    private String name;
    private String introduce;
    private String suppliers;
    private String product_no;
    private String crowd;
    private String equipment;
    private String teaching_form;
    private String teaching_mode;
    /**
     * is_hot and get_the_num are ints that start at 0; nothing here limits their range, so
     * negative values are kept as given.
     */
    private int is_hot;
    /**
     * A single String, not a list; this class does no splitting of it.
     */
    private String city_ids;
    private String age_group;
    private String flow_path;
    private int get_the_num;
    /**
     * url and image_small_url are plain strings; nothing here checks that they are well formed or
     * non-empty.
     */
    private String url;
    private String image_small_url;
    /**
     * Both setters store the caller's list by reference, so later changes to that list show
     * through getTags and getCategory_ids_text, and a null list stays null.
     */
    private List<String> tags;
    private List<String> category_ids_text;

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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getGet_the_num() {
        return get_the_num;
    }

    public void setGet_the_num(int get_the_num) {
        this.get_the_num = get_the_num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public String getCity_ids() {
        return city_ids;
    }

    public void setCity_ids(String city_ids) {
        this.city_ids = city_ids;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(String suppliers) {
        this.suppliers = suppliers;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    public String getTeaching_form() {
        return teaching_form;
    }

    public void setTeaching_form(String teaching_form) {
        this.teaching_form = teaching_form;
    }

    public String getTeaching_mode() {
        return teaching_mode;
    }

    public void setTeaching_mode(String teaching_mode) {
        this.teaching_mode = teaching_mode;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getFlow_path() {
        return flow_path;
    }

    public void setFlow_path(String flow_path) {
        this.flow_path = flow_path;
    }

    public String getAge_group() {
        return age_group;
    }

    public void setAge_group(String age_group) {
        this.age_group = age_group;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCategory_ids_text() {
        return category_ids_text;
    }

    public void setCategory_ids_text(List<String> category_ids_text) {
        this.category_ids_text = category_ids_text;
    }
}
