package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Script of a product page, handed to the web page that opens the product.
 */
public class ScriptB extends BaseProtocol {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
