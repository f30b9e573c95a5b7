// Stand-in for the Tencent IM SDK and its service: a message. A new one belongs to the logged-in user and is Sending; the service stamps
// sender, time (seconds) and status when it sends it, and gives each party its own stored copy.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String sender = StandInService.loginUser;
    long time;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;

    public void addElement(TIMElem elem) {
        elems.add(elem);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    /** The sender's current profile. */
    public TIMUserProfile getSenderProfile() {
        return StandInService.profile(sender);
    }

    public long timestamp() {
        return time;
    }

    public boolean isSelf() {
        return sender.equals(StandInService.loginUser);
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    TIMMessage copy() {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.sender = sender;
        m.time = time;
        m.status = status;
        return m;
    }
}
