/*
 * Base class for IM messages that wrap an SDK TIMMessage. It derives the app-level status from the
 * SDK status and gives each wrapper a random local id. The wrapper conversation is built lazily
 * and cached; once set, it is used ahead of the SDK message for peer and type. setRealIMMessage
 * swaps in a new SDK message and derives the status again.
 */
package com.lanlevio;

import android.text.TextUtils;

import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMMessage;
import com.im.model.IMMessageStatus;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

import java.util.UUID;

abstract class TIMBaseMessage implements IMMessage {

    /**
     * A random UUID given at construction, not the SDK's message id.
     */
    String msgId;
    IMMessageStatus status;
    TIMMessage timMessage;
    IMConversation imConversation;


    /**
     * The status starts as Normal, so initStatus only overrides it for revoked messages or the
     * user's own sending or sent messages.
     */
    TIMBaseMessage(TIMMessage message) {
        status = IMMessageStatus.Normal;
        timMessage = message;
        initStatus(message);
        setMsgId(UUID.randomUUID().toString());
    }


    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String getSenderId() {
        return timMessage.getSender();
    }


    @Override
    public String getName() {
        // Falls back to the sender id when the nickname is null or empty.
        String name = timMessage.getSenderProfile().getNickName();
        if (TextUtils.isEmpty(name))
            return getSenderId();
        else
            return name;
    }


    @Override
    public long getTimestamp() {
        return timMessage.timestamp();
    }


    @Override
    public boolean isSelf() {
        return timMessage.isSelf();
    }


    @Override
    public IMMessageStatus getStatus() {
        return status;
    }

    /**
     * Revoked is checked first and applies to any sender. The send states are copied only for the
     * user's own messages, so a received message stays Normal.
     */
    private void initStatus(TIMMessage message) {
        if (message.status() == TIMMessageStatus.HasRevoked) {
            setStatus(IMMessageStatus.HasRevoked);
        } else if (message.isSelf()) {
            if (message.status() == TIMMessageStatus.SendFail) {
                setStatus(IMMessageStatus.SendFail);
            } else if (message.status() == TIMMessageStatus.SendSucc) {
                setStatus(IMMessageStatus.SendSucc);

            } else if (message.status() == TIMMessageStatus.Sending) {
                setStatus(IMMessageStatus.Sending);
            }
        }

    }

    @Override
    public void setStatus(IMMessageStatus status) {
        this.status = status;
    }


    /**
     * Returns null unless the message is revoked. A null sender name becomes an empty string.
     */
    public String getRevokeSummary() {
        if (getStatus() == IMMessageStatus.HasRevoked) {
            if (isSelf()) {
                return "你撤回了一条消息";
            } else {
                String name = getName();
                if (name == null)
                    name = "";
                return String.format("'%1$s'撤回了一条消息", name);
            }
        }
        return null;
    }

    @Override
    public IMConversation getConversation() {
        // Built from the SDK message on first use, then cached.
        if(imConversation!=null)
            return imConversation;
        if(timMessage!=null) {
            imConversation = new TIMNormalConversation(timMessage.getConversation());
            return imConversation;
        }
        return imConversation;
    }

    /**
     * 是否显示时间，这个取决于当前消息与上条消息的时间间隔
     */
    @Override
    public boolean isShowTime(IMMessage lastMessage) {
        if (lastMessage == null)
            return true;
        long seconds = getTimestamp() - lastMessage.getTimestamp();
        // Timestamps 1000 and 1300 differ by exactly 300, so no time is shown; 1000 and 1301 show
        // it.
        return seconds > 5 * 60;
    }

    @Override
    public Object getRealIMMessage() {
        return timMessage;
    }


    @Override
    public void setRealIMMessage(Object o) {
        // The object must be a TIMMessage or the cast throws. The status is reset first so a
        // revoked or failed state from the old message is not kept.
        timMessage=(TIMMessage)o;
        status = IMMessageStatus.Normal;
        initStatus(timMessage);
    }

    @Override
    public String getConversationPeer() {
        if(imConversation!=null) {
            return imConversation.getPeer();
        }else if(timMessage!=null) {
            return timMessage.getConversation().getPeer();
        }else
            return null;
    }

    @Override
    public IMConversationType getConversationType() {
        if(imConversation!=null) {
            return imConversation.getType();
        }else if(timMessage!=null) {
            // Any non-C2C SDK type, System included, maps to Group; with neither source set, the
            // result is C2C.
            if (timMessage.getConversation().getType() == TIMConversationType.C2C)
                return IMConversationType.C2C;
            else {
                return IMConversationType.Group;
            }
        }else
            return IMConversationType.C2C;
    }

    @Override
    public void setConversation(IMConversation imConversation) {
        this.imConversation=imConversation;
    }
}
