package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * An item of the conditions list (ConditionsP).
 */
public class ConditionsB extends BaseBean {
}
