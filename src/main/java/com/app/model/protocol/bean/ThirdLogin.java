/*
 * Holds the four text values of a third-party login, each with a getter and setter and no checks,
 * so any of them may be null until set.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * What a QQ or WeChat login hands back, sent on to the server's third_login.
 */
public class ThirdLogin extends BaseBean {
    /**
     * third_type_name tells which provider the token, openid and appid came from.
     */
    private String third_type_name;
    private String access_token;
    private String openid;
    private String appid;

    public String getThird_type_name() {
        return third_type_name;
    }

    public void setThird_type_name(String third_type_name) {
        this.third_type_name = third_type_name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
