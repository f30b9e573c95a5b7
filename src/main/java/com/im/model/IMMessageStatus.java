package com.im.model;

/**
 * Each constant carries its wire name; immessage2platform sends that string out as "status".
 */
public enum IMMessageStatus {

    /**
     * 默认 -> Normal
     */
    Normal("Normal"),

    /**
     * 发送中 -> Sending
     */
    Sending("Sending"),

    /**
     * 发送成功 -> SendSucc
     */
    SendSucc("SendSucc"),

    /**
     * 发送失败 -> SendFail
     */
    SendFail("SendFail"),

    /**
     * 已删除 -> HasDeleted
     */
    HasDeleted("HasDeleted"),

    /**
     * 已撤回 -> HasRevoked
     */
    HasRevoked("HasRevoked");

    /**
     * Each wire name is the constant's own name, but it is kept apart from it, so renaming a
     * constant would not change what is sent.
     */
    private String status;

    IMMessageStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
