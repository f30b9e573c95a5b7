/*
 * Receives the refresh signal sent by IMConversationRefreshEvent.onRefresh.
 */
package com.im.event;

public interface IMConversationRefreshListener {
    void onRefreshConversation();
}
