/*
 * Holds one chat partner's summary as an ORMLite row keyed by user_id, with public fields read and
 * written directly. Each constructor fills only some fields, and the rest keep their initial
 * values: empty strings, 0 or false.
 */
package com.app.model.protocol.bean;

import com.j256.ormlite.field.DatabaseField;

public class MChatUserB {
    /**
     * The id column, so two rows cannot share a user_id.
     */
    @DatabaseField(unique = true, id = true)
    public long user_id;
    @DatabaseField
    public String nick_name = "";
    @DatabaseField
    public String avatar_url = "";
    @DatabaseField
    public String last_content = "";
    /**
     * last_time and last_sync_time are indexed, start at 0 and are set independently; nothing here
     * keeps them in order.
     */
    @DatabaseField(index = true)
    public long last_time = 0;
    @DatabaseField(index = true)
    public long last_sync_time = 0;
    @DatabaseField
    public boolean readed;
    @DatabaseField
    public int count;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public MChatUserB(){}

    /**
     * Leaves nick_name and avatar_url empty and readed false; the fourth argument becomes count.
     */
    public MChatUserB(long user_id, long last_time, String last_content, int unRead_message_count) {
        this.user_id = user_id;
        this.last_content = last_content;
        this.last_time = last_time;
        this.count = unRead_message_count;
    }

    public MChatUserB(long sender_id, String sender_nickname, String avatar_url) {
        this.user_id = sender_id;
        this.nick_name = sender_nickname;
        this.avatar_url = avatar_url;
    }

    public MChatUserB(long sender_id, String sender_nickname, String last_content, long last_momentStamp, boolean readed) {
        this.user_id = sender_id;
        this.nick_name = sender_nickname;
        this.last_content = last_content;
        this.last_time = last_momentStamp;
        this.readed = readed;
    }

    public MChatUserB(long sender_id, String sender_nickname, String last_content, long last_momentStamp, boolean readed, String img) {
        this.user_id = sender_id;
        this.nick_name = sender_nickname;
        this.last_content = last_content;
        this.last_time = last_momentStamp;
        this.readed = readed;
        this.avatar_url = img;
    }

}
