/*
 * Converts between JSON text and Java objects through one shared Gson instance, and turns parse
 * failures into null.
 */
package com.common.json;

import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * JSON与对象之间的转换(gson)
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * @return 对象,内容不是合法JSON时为null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Object fromJsonBytes(byte[] bytes, Class cls) {
        return fromJson(new String(bytes, Charset.forName("UTF-8")), cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
