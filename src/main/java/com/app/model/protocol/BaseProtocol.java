package com.app.model.protocol;

import com.app.model.base.BaseBean;

/**
 * Fields every server reply carries: error 0 means success, error_reason is the text shown to the
 * user, error_url a page to open on some errors, sid the session.
 */
public class BaseProtocol extends BaseBean {
    public static final int ERROR_NONE = 0;
    public static final int K_OK = 0;

    private int error;
    private int error_code;
    private String error_reason;
    private String error_url;
    private String sid;

    public boolean isErrorNone() {
        return error == ERROR_NONE;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public String getError_url() {
        return error_url;
    }

    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
