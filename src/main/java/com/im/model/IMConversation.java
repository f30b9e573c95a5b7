package com.im.model;

import com.im.IMMessageCallBack;
import com.im.IMValueCallBack;

/**
 * Conversations compare by last message time, newest first; equality uses only peer and type.
 */
public abstract class IMConversation implements Comparable {
    protected IMConversationType type;
    protected String peer;


    protected IMProfile imProfile;
    protected IMMessage lastMessage;


    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setImProfile(IMProfile imProfile) {
        this.imProfile = imProfile;
    }

    /**
     * conversation type
     *
     * @return
     */
    public IMConversationType getType() {
        return type;
    }

    /**
     * peer of conversation , like group id, or other user id
     *
     * @return
     */
    public String getPeer() {
        return peer;
    }

    /**
     * name show in @
     *
     * @return
     */
    public abstract String getName();

    /**
     * avatar url
     *
     * @return
     */
    public abstract String getAvatar();

    /**
     * last  message summary
     *
     * @return
     */
    public abstract String getLastMessageSummary();

    /**
     * last message type
     *
     * @return
     */
    public abstract IMMessageType getLastMessageType();

    /**
     * draft saved for this conversation
     *
     * @return
     */
    public abstract String getDraft();

    /**
     * last message time
     *
     * @return
     */
    public abstract long getLastMessageTime();

    /**
     * no read message number
     *
     * @return
     */
    public abstract long getUnreadNum();

    /**
     * roll over get message
     *
     * @param message
     * @param callBack
     */
    public abstract void getMessage(IMMessage message, IMMessageCallBack callBack);

    /**
     * set all message to read status
     */
    public abstract void setMessageIsRead();

    /**
     * send message to this conversation
     *
     * @param message  message to send
     * @param callBack callback
     */
    public abstract void sendMessage(IMMessage message, IMValueCallBack<IMMessage> callBack);

    /**
     * sender of the last message
     *
     * @return message sender
     */
    public abstract String getLastMessageSender();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IMConversation that = (IMConversation) o;
        // Throws NullPointerException if peer was never set; equals and hashCode both assume peer
        // and type are non-null.
        if (!peer.equals(that.peer)) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = peer.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof IMConversation) {
            // Order is reversed so a later message sorts earlier, e.g. this at 100 and o at 200
            // gives 100, so this sorts after o.
            long time = ((IMConversation) o).getLastMessageTime() - this.getLastMessageTime();
            if (time > 0) return 1;
            if (time < 0) return -1;
            return 0;
        }
        // Anything that is not a conversation cannot be ordered against one.
        throw new ClassCastException();
    }
}
