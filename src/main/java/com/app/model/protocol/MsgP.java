/*
 * Holds the fields of one message and maps some of them to ORMLite columns. Only fields marked
 * with @DatabaseField are written when ORMLite persists an instance. model, action, online_token,
 * room_id, app_push_id and push_code have no column, so on an object loaded from a row they keep
 * their initial values: empty strings, or null for app_push_id and push_code. toString prints
 * every field, stored or not.
 */
package com.app.model.protocol;

import com.j256.ormlite.field.DatabaseField;

/**
 * push信息
 */
public class MsgP extends BaseProtocol {

    /**
     * Indexed but not marked as the id column, so ORMLite neither treats it as the primary key nor
     * requires it to be unique.
     */
    @DatabaseField(index = true)
    private String id = "";
    private String model = "";
    /**
     * Kept as an int column that reads 0 when never set.
     */
    @DatabaseField
    private int created_at = 0;
    @DatabaseField
    private String title = "";
    @DatabaseField
    private String body = "";
    /**
     * Indexed like id, but with no initializer, so unlike most strings here it is null until
     * setUser_id runs.
     */
    @DatabaseField(index = true)
    private String user_id;
    private String action = "";
    @DatabaseField
    private String icon_url = "";

    private String online_token = "";

    private String room_id = "";

    /**
     * Persisted with no initializer, so a row can hold null here.
     */
    @DatabaseField
    private String client_url;

    /**
     * app_push_id and push_code have neither an initializer nor a column, so they are null unless
     * set in memory.
     */
    private String app_push_id;

    private String push_code;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getOnline_token() {
        return online_token;
    }

    public void setOnline_token(String online_token) {
        this.online_token = online_token;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    public String getApp_push_id() {
        return app_push_id;
    }

    public void setApp_push_id(String app_push_id) {
        this.app_push_id = app_push_id;
    }

    public String getPush_code() {
        return push_code;
    }

    public void setPush_code(String push_code) {
        this.push_code = push_code;
    }

    @Override
    public String toString() {
        // String concatenation turns null into the text null, so an unset user_id prints as
        // user_id='null', inside the quotes like a real value.
        return "MsgP{" +
                "id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", created_at=" + created_at +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", user_id='" + user_id + '\'' +
                ", action='" + action + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", online_token='" + online_token + '\'' +
                ", room_id='" + room_id + '\'' +
                ", client_url='" + client_url + '\'' +
                ", app_push_id='" + app_push_id + '\'' +
                ", push_code='" + push_code + '\'' +
                '}';
    }


}
