// Stand-in for the Tencent IM SDK and its service: creating, quitting and deleting groups.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The logged-in user owns the new group and is its first member; gives the new group id. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        StandInService.createGroup(param.name, param.faceUrl, param.members, cb);
    }

    /** The owner can't quit. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        StandInService.quitGroup(groupId, cb);
    }

    /** Owner only. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        StandInService.deleteGroup(groupId, cb);
    }

    public static class CreateGroupParam {
        final String name;
        String faceUrl;
        List<TIMGroupMemberInfo> members = new ArrayList<>();

        /** The service treats every group type alike. */
        public CreateGroupParam(String type, String name) {
            this.name = name;
        }

        public CreateGroupParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }

        public CreateGroupParam setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
            return this;
        }
    }
}
