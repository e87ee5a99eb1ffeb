/*
 * Generic one-method callback through which controllers deliver asynchronous results.
 */
package com.app.controller;

/**
 * 异步数据回调,失败时回调null
 */
public interface DataCallback<T> {
    void dataCallback(T obj);
}
