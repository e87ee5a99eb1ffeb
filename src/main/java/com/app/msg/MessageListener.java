package com.app.msg;

/**
 * 消息监听: receives each message that a MsgPublisher hands on.
 */
public interface MessageListener<T> {
    void message(T msg);
}
