// Stand-in for the Tencent IM SDK and its service: told when the conversation list is to be read again (after login).
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
