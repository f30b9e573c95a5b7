// Stand-in for the Tencent IM SDK and its service: the subtypes of group system messages.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE
}
