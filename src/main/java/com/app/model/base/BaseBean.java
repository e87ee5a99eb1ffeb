package com.app.model.base;

import java.io.Serializable;

/**
 * 页面参数和数据的基类
 */
public class BaseBean implements Serializable {
    /** 打开新页面时是否关闭当前页面 */
    public boolean closeCurrentPage;
}
