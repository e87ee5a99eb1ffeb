package com.app.msg;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 消息发布者: a source of messages (e.g. the push payloads) that hands each one to its listeners.
 * A listener added twice is kept once; listeners may be added or removed while messages go out
 * on another thread.
 */
public abstract class MsgPublisher<T> {

    private final Set<MessageListener<T>> listeners = new CopyOnWriteArraySet<MessageListener<T>>();

    /** Starts the source of the messages. */
    public abstract void start();

    public void addListener(MessageListener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener<T> listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners(T msg) {
        for (MessageListener<T> listener : listeners) {
            listener.message(msg);
        }
    }
}
