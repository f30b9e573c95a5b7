/*
 * Flat message record rebuilt from a string-keyed map, such as the one
 * IMObjects.immessage2platform produces. fromMessageInfoMap reads each known key once. Getters and
 * setters then let callers adjust fields like showTime and reSend, which the map factory either
 * defaults or leaves unset.
 */
package com.selbelia;

import com.selbelia.util.MapUtil;

import java.util.Map;

public class IMMessageInfo {

    private String msgId;
    private boolean isSelf;
    private long timestamp;
    private String cType;
    private String peer;
    private String msgType;
    /**
     * fromMessageInfoMap does not read this field, so it stays null until setShowTime is called.
     */
    private String showTime;
    private boolean reSend;
    /**
     * Package-private and has no setter; only fromMessageInfoMap assigns it.
     */
    Map<String, Object> extra;

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isReSend() {
        return reSend;
    }

    public void setReSend(boolean reSend) {
        this.reSend = reSend;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getcType() {
        return cType;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public boolean isSelf() {
        return isSelf;
    }

    static IMMessageInfo fromMessageInfoMap(Map<String, Object> map) {
        IMMessageInfo messageInfo = new IMMessageInfo();
        messageInfo.msgType = MapUtil.getString(map, "msgType");
        messageInfo.cType = MapUtil.getString(map, "cType");
        messageInfo.peer = MapUtil.getString(map, "peer");
        messageInfo.reSend = MapUtil.getBool(map, "reSend", false);
        messageInfo.msgId = MapUtil.getString(map, "msgId");
        // Only Long or Integer values are taken. An Integer 1700 widens to 1700L, while any other
        // type, or a missing key, leaves timestamp at 0.
        if (map.containsKey("timestamp")) {
            if (map.get("timestamp") instanceof Long) {
                messageInfo.setTimestamp((Long) map.get("timestamp"));
            }
            if (map.get("timestamp") instanceof Integer) {
                messageInfo.setTimestamp((Integer) map.get("timestamp"));
            }
        }
        // A missing isSelf falls back to true, unlike reSend, which falls back to false.
        messageInfo.setSelf(MapUtil.getBool(map, "isSelf", true));
        messageInfo.extra = MapUtil.getMap(map, "extra");
        return messageInfo;
    }
}
