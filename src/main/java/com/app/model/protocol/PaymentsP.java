/*
 * Holds the fields of one order's pay request as the server returns them, each kept as text behind
 * a plain getter and setter. The common error fields come from BaseProtocol.
 */
package com.app.model.protocol;

/**
 * WeChat pay request parameters for one order.
 */
public class PaymentsP extends BaseProtocol {
    private String appid;
    private String noncestr;
    /**
     * Named package_value because package is a reserved word in Java and cannot name a field.
     */
    private String package_value;
    private String sign;
    private String partnerid;
    private String prepayid;
    /**
     * Kept as a String like every other field here, not as a number, so no parsing happens in this
     * class.
     */
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPackage_value() {
        return package_value;
    }

    public void setPackage_value(String package_value) {
        this.package_value = package_value;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
