package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * An entry of the protocol URL list.
 */
public class ProtocolUrlB extends BaseBean {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
