// Stand-in for the Tencent IM SDK and its service: group details, members, renaming, invites and removals.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    /** Details of those of the groups that exist. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        StandInService.getGroupDetailInfo(groupIds, cb);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        StandInService.getGroupMembers(groupId, cb);
    }

    /** Members only; the group gets a ModifyGroupInfo tip. */
    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        StandInService.modifyGroupName(param.groupId, param.groupName, cb);
    }

    /** Members only; the group gets a Join tip for those who joined. */
    public void inviteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        StandInService.inviteGroupMember(groupId, members, cb);
    }

    /** Owner only; the group gets a Kick tip and each removed user a system message. */
    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        StandInService.deleteGroupMember(param.groupId, param.members, cb);
    }

    public static class ModifyGroupInfoParam {
        final String groupId;
        String groupName;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> members;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }
    }
}
