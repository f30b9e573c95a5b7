// Stand-in for the Tencent IM SDK and its service: one user's conversation with a user, a group or the system, holding that user's copy of
// its messages (oldest first) and unread count.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();
    long unread;
    /** In the owner's conversation list; set by a stored message, cleared by a delete. */
    boolean shown;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        StandInService.send(this, msg, cb);
    }
}
