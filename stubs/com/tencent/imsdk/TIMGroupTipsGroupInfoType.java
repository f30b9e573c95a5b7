// Stand-in for the Tencent IM SDK and its service: what a group-info tips entry changed.
package com.tencent.imsdk;

public enum TIMGroupTipsGroupInfoType {
    ModifyName, ModifyFaceUrl, ModifyIntroduction, ModifyNotification, ModifyOwner
}
