package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * A banner picture; tapping it opens the product named by product_no.
 */
public class BannersB extends BaseBean {
    private String image_url;
    private String product_no;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }
}
