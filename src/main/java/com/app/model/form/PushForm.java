/*
 * Holds the fields of a push message as a bean that is Serializable through BaseBean, so it can
 * travel as an Intent extra. createdAt and pushCode can only be set, while clientUrl, id and
 * noticeType can be read back.
 */
package com.app.model.form;

import com.app.model.base.BaseBean;

/**
 * 推送通知携带的消息: what a tapped push notification hands to NoticeMessageReceiver.
 */
public class PushForm extends BaseBean {

    private int createdAt;
    private String clientUrl;
    /** the message's id (MsgP.id) */
    private String id;
    private String pushCode;
    private int noticeType;

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPushCode(String pushCode) {
        this.pushCode = pushCode;
    }

    public int getNoticeType() {
        return noticeType;
    }
}
