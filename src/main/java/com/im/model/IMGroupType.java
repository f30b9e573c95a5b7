/*
 * Group kinds. Each constructor overwrites the default type string that getType returns.
 */
package com.im.model;

public enum IMGroupType {

    /**
     * 公开群 -> Public
     */
    PUBLIC("Public");

    private String type = "Unknow";

    IMGroupType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
}
