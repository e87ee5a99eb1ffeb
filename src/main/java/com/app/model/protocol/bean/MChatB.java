package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

/**
 * A chat message handed to the chat listeners.
 */
public class MChatB extends BaseBean {
}
