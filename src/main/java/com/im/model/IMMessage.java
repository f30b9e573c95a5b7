/*
 * Common view of a chat message of any kind: sender, conversation, type, timestamp, summary and an
 * extra map. Status, conversation, msgId and an untyped backing object have setters, so these can
 * change after the message is created.
 */
package com.im.model;

import java.util.Map;

public interface IMMessage {
    String getName();

    boolean isSelf();

    IMMessageStatus getStatus();

    void setStatus(IMMessageStatus status);

    IMConversation getConversation();

    void setConversation(IMConversation imConversation);

    Object getRealIMMessage();

    void setRealIMMessage(Object realIMMessage);

    IMMessageType getMessageType();

    IMConversationType getConversationType();

    String getConversationPeer();

    String getSenderId();

    long getTimestamp();

    String getMsgId();

    void setMsgId(String msgId);

    String getSummary();

    Map<String, Object> getExtra();

    boolean isShowTime(IMMessage msg);

}
