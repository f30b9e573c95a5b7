// Stand-in for the Tencent IM SDK and its service: a group tips element (who did what to whom in which group).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final String groupId;
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final List<TIMGroupTipsElemGroupInfo> groupInfoList;

    TIMGroupTipsElem(String groupId, TIMGroupTipsType tipsType, String opUser, List<String> userList,
                     List<TIMGroupTipsElemGroupInfo> groupInfoList) {
        this.groupId = groupId;
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList;
        this.groupInfoList = groupInfoList == null ? new ArrayList<TIMGroupTipsElemGroupInfo>() : groupInfoList;
    }

    public String getGroupId() {
        return groupId;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
