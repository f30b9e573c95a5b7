/*
 * Adapts one SDK conversation, either a single chat or a group, to the app's conversation model.
 * The constructor fixes the type, peer id, peer profile and an initial last message read from the
 * local store, and the name, avatar, summary and sender getters build their output from those
 * fields. getMessage pages history from the SDK, wraps each entry through the message factory, and
 * marks the conversation read when it had unread messages. It then resends any message still in
 * the sending state through sendMessage, which updates the status and fires a message update event
 * on either outcome.
 */
package com.lanlevio;

import android.text.TextUtils;
import android.util.Log;

import com.im.IMMessageCallBack;
import com.im.IMProfileManager;
import com.im.IMValueCallBack;
import com.im.event.IMConversationRefreshEvent;
import com.im.event.IMMessageEvent;
import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMCustomMessage;
import com.im.model.IMMessage;
import com.im.model.IMMessageStatus;
import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.List;

/**
 * IM普通会话
 */
class TIMNormalConversation extends IMConversation {

    /**
     * Minimum page size for history fetches; a larger unread count raises the page size.
     */
    private static final int MSG_PAGE_COUNT = 10;
    private TIMConversation conversation;

    public TIMNormalConversation(TIMConversation conversation) {
        this.conversation = conversation;

        // Any type other than a single chat is treated as a group.
        this.type = (conversation.getType() == TIMConversationType.C2C) ? IMConversationType.C2C : IMConversationType.Group;
        this.peer = conversation.getPeer();
        // The flag is true for single chats, as with the true passed for user ids elsewhere, and
        // false for groups.
        this.imProfile = IMProfileManager.getInstance().getIMProfile(this.type == IMConversationType.C2C, this.peer);
        // lastMessage is set only here, so it reflects the local store at construction time.
        this.lastMessage = getFirstLastMessage(conversation);
    }

    @Override
    public long getLastMessageTime() {
        if (this.lastMessage != null) {
            return lastMessage.getTimestamp();
        } else {
            return 0;
        }
    }

    @Override
    public long getUnreadNum() {
        // The unread count is queried from the SDK on every call and is never cached.
        TIMConversationExt ext = new TIMConversationExt(this.conversation);
        return ext.getUnreadMessageNum();
    }

    @Override
    public String getAvatar() {
        if (imProfile != null && imProfile.getAvatar() != null) {
            return imProfile.getAvatar();
        }
        return null;
    }

    /**
     * Example: a group with 3 unread messages whose last message, with summary "[图片]", comes from
     * another member named Bob gives "[3条]Bob: [图片]". A single unread message adds no prefix.
     * Custom messages skip the sender name and the deleted check and show only their own summary.
     */
    @Override
    public String getLastMessageSummary() {

        String str = "";

        if (lastMessage != null) {
            long unreadNum = getUnreadNum();
            if (unreadNum > 1) {
                str = "[" + unreadNum + "条]";
            }

            if (lastMessage.getMessageType() == IMMessageType.Custom) {
                str += lastMessage.getSummary();
            } else {
                if (this.type == IMConversationType.Group) {
                    if (!lastMessage.isSelf()) {
                        if (lastMessage.getMessageType() != IMMessageType.GroupTips) {
                            str += lastMessage.getName() + ": ";
                        }
                    } else {
                        str += "";
                    }
                }
                if (lastMessage.getStatus() == IMMessageStatus.HasDeleted) {
                    str += "删除了一条消息";
                } else {
                    str += lastMessage.getSummary();
                }
            }
        }
        return str;
    }

    @Override
    public void getMessage(final IMMessage message, final IMMessageCallBack imMessageCallBack) {
        //获取消息
        TIMMessage timMessage = null;
        // A null message, or one not backed by an SDK message, leaves the anchor null.
        if (message != null) {
            Object timMsg = message.getRealIMMessage();
            if (timMsg instanceof TIMMessage) {
                timMessage = (TIMMessage) timMsg;
            }
        }

        TIMConversationExt ext = new TIMConversationExt(conversation);
        final int unread = (int) ext.getUnreadMessageNum();
        // The page size is max(unread, 10); for example, 25 unread messages fetch 25 and 3 unread
        // messages fetch 10, so one page can cover every unread message.
        ext.getMessage(unread > MSG_PAGE_COUNT ? unread : MSG_PAGE_COUNT, timMessage, new TIMValueCallBack<List<TIMMessage>>() {

            @Override
            public void onError(int i, String s) {
                Log.e("TIM", "获取用户消息失败" + i + s + TIMManager.getInstance().getLoginUser());
                imMessageCallBack.onMessageError(s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {

                // The count was read before the fetch, so the read mark is sent only when there
                // was something to clear.
                if (unread > 0) {
                    setMessageIsRead();
                }

                List<IMMessage> messages = new ArrayList<>();

                for (TIMMessage msg : timMessages) {
                    // Messages with no elements come back null and are dropped, so the list can be
                    // shorter than the page.
                    IMMessage imMessage = TIMMessageFactory.getMessage(msg);
                    if (imMessage != null) {
                        messages.add(imMessage);
                    }

                }
                // The list is delivered before resends start, and each pending message then fires
                // an update event before it is sent.
                imMessageCallBack.onMessageList(messages);

                // 重新发送仍处于发送中的消息
                for (IMMessage msg : messages) {
                    if (msg.getStatus() == IMMessageStatus.Sending) {
                        System.out.println("重新发送消息" + msg.getRealIMMessage());
                        IMMessageEvent.getInstance().onUpdateMessage(msg);
                        // With a null callback, resend results reach listeners only through the
                        // update events in sendMessage.
                        sendMessage(msg, null);
                    }
                }
            }
        });
    }

    @Override
    public String getDraft() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {

        }
        return "";
    }

    @Override
    public void setMessageIsRead() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        // A successful call fires a conversation refresh event so that lists can redraw their
        // unread counts.
        ext.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onSuccess() {
                IMConversationRefreshEvent.getInstance().onRefresh();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void sendMessage(final IMMessage imMessage, final IMValueCallBack<IMMessage> callBack) {
        // The wrapped object is cast to an SDK message, which holds for wrappers built by the
        // factory.
        conversation.sendMessage((TIMMessage) imMessage.getRealIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // The callback is optional; listeners get the update event after it in both
                // branches.
                imMessage.setStatus(IMMessageStatus.SendFail);
                if (callBack != null) {
                    callBack.onError(i, s);
                }
                IMMessageEvent.getInstance().onUpdateMessage(imMessage);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // On success the wrapper adopts the message returned by the SDK in place of the
                // one it sent.
                imMessage.setRealIMMessage(timMessage);
                imMessage.setStatus(IMMessageStatus.SendSucc);
                if (callBack != null) {
                    callBack.onSuccess(imMessage);
                }
                IMMessageEvent.getInstance().onUpdateMessage(imMessage);
            }
        });
    }

    @Override
    public String getName() {
        String str = "";

        // Name fallback order: the profile name, then the sender name of the last message if
        // someone else sent it, then the peer id.
        if (imProfile != null && !TextUtils.isEmpty(imProfile.getName())) {
            str = imProfile.getName();
        } else if (lastMessage != null && !lastMessage.isSelf() && lastMessage.getName() != null) {
            str = lastMessage.getName();
        }
        if (TextUtils.isEmpty(str)) {
            str = peer;
        }
        return str;
    }

    private IMMessage getFirstLastMessage(TIMConversation timConversation) {
        try {
            TIMConversationExt ext = new TIMConversationExt(timConversation);
            List<TIMMessage> list = ext.getLastMsgs(1);
            if (list != null && list.size() > 0) {
                TIMMessage lastMessage = list.get(0);
                if (lastMessage != null) {
                    IMMessage message = TIMMessageFactory.getMessage(lastMessage);
                    // A command message (custom type "-1") leaves the conversation with no last
                    // message rather than looking further back.
                    if (message instanceof IMCustomMessage && ((IMCustomMessage) message).isCMDMessage()) {
                        return null;
                    }
                    return message;
                }
            }
            return null;
        } catch (Exception e) {
            // Any exception while reading the store also yields no last message.
            return null;
        }
    }

    @Override
    public String getLastMessageSender() {
        if (lastMessage != null) {
            return lastMessage.getSenderId();
        }
        return null;
    }

    @Override
    public IMMessageType getLastMessageType() {
        if (lastMessage != null) {
            return lastMessage.getMessageType();
        }
        return null;
    }
}
