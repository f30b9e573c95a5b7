// Stand-in for the Tencent IM SDK and its service: reading a conversation: unread count, last messages, pages, read marks, drafts.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public long getUnreadMessageNum() {
        return StandInService.unread(conversation);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(int count) {
        return StandInService.messagesBefore(conversation, count, null);
    }

    /** The count messages before lastMsg (the newest when null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        StandInService.getMessage(conversation, count, lastMsg, cb);
    }

    /** Marks the whole conversation read. */
    public void setReadMessage(TIMMessage lastMsg, TIMCallBack cb) {
        StandInService.setRead(conversation, cb);
    }

    /** The service keeps no drafts. */
    public boolean hasDraft() {
        return false;
    }
}
