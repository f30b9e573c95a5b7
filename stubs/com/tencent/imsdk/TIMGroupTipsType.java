// Stand-in for the Tencent IM SDK and its service: the kinds of group tips.
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join, Quit, Kick, ModifyGroupInfo
}
