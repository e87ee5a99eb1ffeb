/*
 * Holds one request parameter as a name and a value, both set once in the constructor and never
 * changed afterwards.
 */
package com.app.model.net;

/**
 * 请求的一个参数
 */
public class NameValuePair {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
