package com.app.controller;

import com.app.model.protocol.bean.ProtocolUrlB;

import java.util.List;

/**
 * 协议地址
 *
 */
public interface ProtocolController {
    /**
     * 批量保存
     */
    void saveProtocolUrls(List<ProtocolUrlB> protocolUrlBs);

    /**
     * 获取地址
     */
    String getProtocolUrl(String key);

    /**
     * 设置协议地址
     */
    void setProtocolUrl(String key, String url);

    /**
     * 设置协议地址
     *
     * @param isSave 是否保存
     */
    void setProtocolUrl(String key, String url, boolean isSave);
}
