/*
 * Receives group info changes and group tips relayed by IMGroupEvent.
 */
package com.im.event;

import com.im.model.IMChatInfo;

public interface IMGroupListener {
    void onGroupInfoChange(IMChatInfo changedInfo);

    void onGroupTipsEvent(String groupId, String tipsType);
}
