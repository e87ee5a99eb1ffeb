package com.lib.json;

/**
 * JSON读写出错
 */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }
}
