// Stand-in for the Tencent IM SDK and its service: the logged-in user's conversation list and local storage.
package com.tencent.imsdk.ext.message;

import android.text.TextUtils;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** C2C, Group and System conversations that hold a message and were not deleted. */
    public List<TIMConversation> getConversationList() {
        return StandInService.conversationList();
    }

    /** Drops the conversation from the list; its messages stay. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return StandInService.deleteConversation(type, peer, false);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return StandInService.deleteConversation(type, peer, true);
    }

    /** The service's storage is always ready; an empty identifier is refused. */
    public void initStorage(String identifier, TIMCallBack cb) {
        if (TextUtils.isEmpty(identifier))
            StandInService.fail(cb, StandInService.ERR_LOGIN, "empty identifier");
        else
            StandInService.ok(cb);
    }
}
