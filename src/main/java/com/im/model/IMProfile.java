/*
 * Holds the id, display name and avatar url of a user or group as settable fields, with a toString
 * that lists all three.
 */
package com.im.model;

/**
 * A user's or a group's id, display name and avatar url.
 */
public class IMProfile {
    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // A null field prints inside the quotes as null, e.g. name='null'.
        return "IMProfile{id='" + id + "', name='" + name + "', avatar='" + avatar + "'}";
    }
}
