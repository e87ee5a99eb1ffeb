package com.app.model.protocol;

/**
 * The account: its id, the name shown (location) and the avatar; the sid comes with BaseProtocol.
 */
public class UserP extends BaseProtocol {
    private long id;
    private String location;
    private String avatar_small_url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }
}
