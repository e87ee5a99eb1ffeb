package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.Map;

/**
 * Age choices: the key is the age in years as text ("5"), the value its label ("5岁").
 */
public class AgeB extends BaseProtocol {
    private Map<String, String> ages;

    public Map<String, String> getAges() {
        return ages;
    }

    public void setAges(Map<String, String> ages) {
        this.ages = ages;
    }
}
