// Stand-in for the Tencent IM SDK and its service: receives the logged-in user's new messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
