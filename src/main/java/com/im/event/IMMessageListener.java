/*
 * Receives messages relayed by IMMessageEvent, which discards the boolean onNewMessage returns.
 */
package com.im.event;

import com.im.model.IMMessage;

public interface IMMessageListener {

    boolean onNewMessage(IMMessage message);

    void onUpdateMessage(IMMessage message);

    void onNewSystemMessage(IMMessage message);
}
