/*
 * Carries the address of a web page to open, read and written through one bean property.
 */
package com.app.model.param;

import com.app.model.base.BaseBean;

/**
 * 打开网页的参数
 */
public class WebParams extends BaseBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
