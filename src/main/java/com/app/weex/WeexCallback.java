/*
 * Receives the result of a weex call, keyed by its callback id.
 */
package com.app.weex;

import com.app.model.CallbackParams;

/**
 * 网页(weex)调用的结果回调
 */
public interface WeexCallback {
    void weexCallback(String callbackId, CallbackParams params);
}
