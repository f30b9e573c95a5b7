// Stand-in for the Tencent IM SDK and its service: a group's details.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId, groupName, faceUrl, groupOwner;

    public TIMGroupDetailInfo(String groupId, String groupName, String faceUrl, String groupOwner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.faceUrl = faceUrl;
        this.groupOwner = groupOwner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupOwner() {
        return groupOwner;
    }
}
