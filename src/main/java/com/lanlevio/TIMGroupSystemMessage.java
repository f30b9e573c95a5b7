/*
 * Exposes a group system notification. The group id and sub-type are read from the first element
 * only when it is a group system element, and are null otherwise. getExtra packs both values into
 * a map, and the summary is a fixed prompt text.
 */
package com.lanlevio;

import com.im.model.IMGroupSystemMessage;
import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 *IM群系统消息
 */

public class TIMGroupSystemMessage extends TIMBaseMessage implements IMGroupSystemMessage {


    TIMGroupSystemMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.GroupSystem;
    }

    @Override
    public Map<String, Object> getExtra() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("groupId", getGroupId());
        dict.put("subType", getSubType());
        return dict;
    }


    /**
     * 群系统消息类型
     */
    @Override
    public String getSubType() {
        // Only the kicked-from-group sub-type is mapped, to "kick"; any other sub-type, or an
        // element of another kind, yields null.
        TIMElem elem = timMessage.getElement(0);
        if (elem instanceof TIMGroupSystemElem) {
            if (((TIMGroupSystemElem) elem).getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE) {
                return "kick";
            }
        }
        return null;
    }

    @Override
    public String getGroupId() {
        TIMElem elem = timMessage.getElement(0);
        if (elem instanceof TIMGroupSystemElem) {
            return ((TIMGroupSystemElem) elem).getGroupId();
        }
        return null;
    }

    @Override
    public String getSummary() {
        return "系统提示信息";
    }
}
