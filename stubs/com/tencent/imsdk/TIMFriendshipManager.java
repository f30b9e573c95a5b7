// Stand-in for the Tencent IM SDK and its service: users' profiles.
package com.tencent.imsdk;

import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Profiles of the known users among ids. */
    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        StandInService.getUsersProfile(ids, cb);
    }

    /** Changes the logged-in user's fields that were set. */
    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack cb) {
        StandInService.modifyProfile(param.nickname, param.faceUrl, cb);
    }

    public static class ModifyUserProfileParam {
        String nickname, faceUrl;

        public ModifyUserProfileParam setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public ModifyUserProfileParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }
    }
}
