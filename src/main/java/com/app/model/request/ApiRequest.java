package com.app.model.request;

import com.app.model.base.BaseBean;

/**
 * 网页发起的接口请求(如支付)
 */
public class ApiRequest extends BaseBean {
    /** 请求的路径和参数 */
    public String params;
    /** 请求是否失败 */
    public boolean failed;
}
