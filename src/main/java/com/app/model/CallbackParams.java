/*
 * Collects values for a callback to a web page, keeping insertion order, and turns them into JSON
 * text through JsonUtil when toString is called.
 */
package com.app.model;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 回调给网页的参数
 */
public class CallbackParams {
    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) throws JSONException {
        // A null key is refused with a JSONException instead of being stored.
        if (key == null) {
            throw new JSONException("key is null");
        }
        values.put(key, value);
    }

    @Override
    public String toString() {
        return com.common.json.JsonUtil.toJson(values);
    }
}
