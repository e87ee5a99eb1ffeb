/*
 * Holds one item's fields on BaseBean with plain getters and setters and no logic. It shares most
 * field names with DetailsB and adds supplier_description, but has no crowd, equipment,
 * teaching_form or teaching_mode; this class does not convert to or from DetailsB. No field has an
 * initializer, so strings and lists read null and ints read 0 until set.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

import java.util.List;

public class Product_channel_productB extends BaseBean {
    /**
     * An int, so an id larger than Integer.MAX_VALUE cannot be stored.
     */
    private int id;
    private String name;
    private String introduce;
    /**
     * is_hot and get_the_num are plain ints with no range check, so any value, negative ones
     * included, is kept as given.
     */
    private int is_hot;
    private int get_the_num;
    /**
     * A single String, not split into separate ids here.
     */
    private String city_ids;
    private String product_no;
    private String suppliers;
    /**
     * Separate from suppliers; setting one leaves the other unchanged.
     */
    private String supplier_description;
    private String flow_path;
    private String age_group;
    private String image_small_url;
    private String url;
    /**
     * The setters keep the caller's lists themselves, so edits made to those lists afterwards show
     * through getTags and getCategory_ids_text.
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

    public String getSupplier_description() {
        return supplier_description;
    }

    public void setSupplier_description(String supplier_description) {
        this.supplier_description = supplier_description;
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
