// Stand-in for the Tencent IM SDK and its service: the kinds of conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
