/*
 * Stores protocol URLs as strings in the given SharedPreferences, each under its key prefixed with
 * "url_", so getProtocolUrl("help") reads the entry "url_help". A key that was never saved reads
 * as null.
 */
package com.app.controller.impl;

import android.content.SharedPreferences;

import com.app.controller.ProtocolController;
import com.app.model.protocol.bean.ProtocolUrlB;

import java.util.List;

/**
 * 协议地址(设置项),保存在SharedPreferences中
 */
public class ProtocolControllers implements ProtocolController {
    private SharedPreferences preferences;

    public ProtocolControllers(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void saveProtocolUrls(List<ProtocolUrlB> protocolUrlBs) {
        // Each URL is committed on its own, so a list of n entries makes n synchronous writes.
        for (ProtocolUrlB protocolUrl : protocolUrlBs) {
            setProtocolUrl(protocolUrl.getKey(), protocolUrl.getUrl());
        }
    }

    @Override
    public String getProtocolUrl(String key) {
        return preferences.getString("url_" + key, null);
    }

    @Override
    public void setProtocolUrl(String key, String url) {
        setProtocolUrl(key, url, true);
    }

    @Override
    public void setProtocolUrl(String key, String url, boolean isSave) {
        SharedPreferences.Editor editor = preferences.edit().putString("url_" + key, url);
        // true uses commit, which writes to disk before returning; false uses apply, which returns
        // at once and writes in the background.
        if (isSave) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
