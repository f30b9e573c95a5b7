/*
 * Wraps TIM SDK group and profile requests behind the app's own callbacks and models.
 * getGroupChatInfo chains three asynchronous requests, group detail then getGroupMembers then
 * getUsersProfile; the caller's callback receives the IMChatInfo once members arrive, before
 * profiles, which are later saved through IMDBManager and broadcast through IMProfileEvent and
 * IMGroupEvent. The remaining methods issue a single SDK request each, plus a profile fetch when
 * inviting, and those with a callback pass error codes and texts straight through. Quitting or
 * deleting a group also removes its conversation from the IMCMUtil cache, and every app callback
 * may be null.
 */
package com.selbelia.util;

import com.apkfuns.logutils.LogUtils;
import com.im.IMCallBack;
import com.im.IMDBManager;
import com.im.IMValueCallBack;
import com.im.event.IMGroupEvent;
import com.im.event.IMProfileEvent;
import com.im.model.IMChatInfo;
import com.im.model.IMConversationType;
import com.im.model.IMProfile;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMGroupUitl {

    /**
     * Asks for the detail of one group and continues only if a returned entry's id equals peer;
     * the caller's success callback is never called here but later from getGroupMembers, carrying
     * the id, name and owner set below.
     */
    public static void getGroupChatInfo(String peer, final IMValueCallBack<IMChatInfo> callBack) {
        // Double-brace initialization builds a one-element ArrayList subclass holding just peer.
        List<String> groupIds = new ArrayList<String>() {{
            add(peer);
        }};
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
                if (callBack != null) {
                    callBack.onError(i, s);
                }
                LogUtils.e("获取群信息失败" + i + s);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                // Stays false for a null or empty result or when no id matches, which turns an SDK
                // success into error 101 for the caller.
                boolean isAlive = false;
                if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                    for (TIMGroupDetailInfo detailInfo : timGroupDetailInfos) {
                        if (detailInfo.getGroupId().equals(peer)) {
                            isAlive = true;
                            IMChatInfo imChatInfo = new IMChatInfo();
                            imChatInfo.id = peer;
                            imChatInfo.name = detailInfo.getGroupName();
                            imChatInfo.createrId = detailInfo.getGroupOwner();
                            // Hands off the callback and breaks, so at most one matching entry
                            // starts the member request.
                            getGroupMembers(peer, imChatInfo, callBack);
                            break;
                        }
                    }
                }
                if (!isAlive) {
                    if (callBack != null) {
                        callBack.onError(101, "获取群信息失败,请退出重试");
                    }
                    LogUtils.e("获取群信息失败");
                }
            }
        });
    }

    /**
     * Collects member ids in the order the SDK returns them, stores them on the shared IMChatInfo
     * and reports success before profile loading starts, so names and avatars reach the app only
     * through the later events.
     */
    static void getGroupMembers(final String peer, final IMChatInfo imChatInfo, final IMValueCallBack<IMChatInfo> callBack) {
        TIMGroupManagerExt.getInstance().getGroupMembers(peer, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                if (callBack != null) {
                    callBack.onError(i, s);
                }
                LogUtils.e("获取群成员失败");
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                List<String> users = new ArrayList<>();
                for (TIMGroupMemberInfo info : timGroupMemberInfos) {
                    users.add(info.getUser());
                }
                imChatInfo.members = users;
                if (callBack != null) {
                    callBack.onSuccess(imChatInfo);
                }
                // Passes the same IMChatInfo on, so the group-change event fired after profiles
                // load carries the instance the caller already holds.
                getUsersProfile(users, imChatInfo);
            }
        });
    }

    /**
     * Loads profiles for the given ids, saves each one to the database and publishes them all in
     * one onNewProfiles call; a failed request is dropped silently, with no event and no save.
     */
    static void getUsersProfile(List<String> users, final IMChatInfo imChatInfo) {
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                if (timUserProfiles != null && timUserProfiles.size() > 0) {
                    // Keyed by identifier, so if the SDK returns an id twice the later profile
                    // wins in the map, though both are saved.
                    Map<String, IMProfile> imProfileMap = new HashMap<>();
                    for (TIMUserProfile timUserProfile : timUserProfiles) {
                        IMProfile imProfile = new IMProfile();
                        imProfile.setId(timUserProfile.getIdentifier());
                        imProfile.setAvatar(timUserProfile.getFaceUrl());
                        imProfile.setName(timUserProfile.getNickName());
                        imProfileMap.put(imProfile.getId(), imProfile);
                        //数据库存储
                        IMDBManager.getIntance().saveProfile(imProfile);
                    }
                    IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    // Null when called from inviteGroupMember, where only the profile event is
                    // wanted; a null or empty profile list skips both events.
                    if(imChatInfo!=null){
                        IMGroupEvent.getInstance().onGroupInfoChange(imChatInfo);
                    }
                }
            }
        });
    }

    /**
     * Looks up a user profile when isC2c is true and a group's detail otherwise; with no callback,
     * results reach the app only through IMProfileEvent, and failures are only logged.
     */
    public static void getIMProfile(final String id, final boolean isC2c) {
        if (isC2c) {
            TIMFriendshipManager.getInstance().getUsersProfile(new ArrayList<String>() {{
                add(id);
            }}, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("获取C2C会话对象资料失败" + i + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    LogUtils.e("获取C2C会话对象资料成功");
                    // Unlike getUsersProfile, this path publishes profiles without saving them to
                    // the database.
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {
                        Map<String, IMProfile> imProfileMap = new HashMap<>();
                        for (TIMUserProfile timUserProfile : timUserProfiles) {
                            IMProfile imProfile = new IMProfile();
                            imProfile.setId(timUserProfile.getIdentifier());
                            imProfile.setAvatar(timUserProfile.getFaceUrl());
                            imProfile.setName(timUserProfile.getNickName());
                            imProfileMap.put(imProfile.getId(), imProfile);
                        }
                        IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    }
                }
            });
        } else {
            TIMGroupManagerExt.getInstance().getGroupDetailInfo(new ArrayList<String>() {{
                add(id);
            }}, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("获取群会话对象资料失败" + i + s);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                    LogUtils.e("获取GROUP会话对象资料成功");
                    if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                        // Only the first entry is read because one id was requested; the group's
                        // id, face URL and name are mapped onto an IMProfile and published singly.
                        TIMGroupDetailInfo timGroupDetailInfo = timGroupDetailInfos.get(0);
                        IMProfile imProfile = new IMProfile();
                        imProfile.setId(timGroupDetailInfo.getGroupId());
                        imProfile.setAvatar(timGroupDetailInfo.getFaceUrl());
                        imProfile.setName(timGroupDetailInfo.getGroupName());
                        IMProfileEvent.getInstance().onNewProfile(imProfile);
                        LogUtils.e(imProfile.toString());
                    }
                }
            });
        }
    }

    public static void editGroupName(final String peer, String name, final IMCallBack callBack) {
        // Only the name is set on the parameter object before the modify request.
        TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(peer);
        param.setGroupName(name);
        // Errors are logged and handed to the callback; success passes nothing back but the
        // signal.
        TIMGroupManagerExt.getInstance().modifyGroupInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.e("修改群昵称失败" + code + desc);
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    /**
     * Starts the invitees' profile fetch without waiting for it, then invites them; the result
     * maps each returned user to its SDK result code, e.g. two users give two entries, and a null
     * list gives an empty map.
     */
    public static void inviteGroupMember(String peerId, List<String> users, final IMValueCallBack<Map<String, Long>> callBack) {
        getUsersProfile(users, null);
        TIMGroupManagerExt.getInstance().inviteGroupMember(peerId, users, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                Map<String, Long> result = new HashMap<>();
                if(timGroupMemberResults!=null){
                    for (TIMGroupMemberResult memberResult:timGroupMemberResults){
                        long code = memberResult.getResult();
                        result.put(memberResult.getUser(),code);
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * Removes the listed users in one request and reports per-user result codes the same way as
     * inviteGroupMember, with a null list giving an empty map.
     */
    public static void deleteGroupMember(String peerId, List<String> users, final IMValueCallBack<Map<String, Long>> callBack) {
        TIMGroupManagerExt.DeleteMemberParam param = new TIMGroupManagerExt.DeleteMemberParam(peerId, users);
        TIMGroupManagerExt.getInstance().deleteGroupMember(param, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                Map<String, Long> result = new HashMap<>();
                if(timGroupMemberResults!=null){
                    for (TIMGroupMemberResult memberResult:timGroupMemberResults){
                        long code = memberResult.getResult();
                        result.put(memberResult.getUser(),code);
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * On success the group's cached conversation is removed before the callback runs, so the
     * caller already sees the cache without it; on failure the cache is left alone.
     */
    public static void quitGroup(final String peer, final IMCallBack callBack) {
        TIMGroupManager.getInstance().quitGroup(peer, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {

                //缓存中移除
                IMCMUtil.remove(peer, IMConversationType.Group);

                if (callBack != null)
                    callBack.onSuccess();
            }
        });
    }

    /**
     * Deletes the group with the same cache handling as quitGroup: removal from IMCMUtil happens
     * only on success and before the caller is told.
     */
    public static void deleteGroup(final String peer, final IMCallBack callBack) {
        TIMGroupManager.getInstance().deleteGroup(peer, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                //缓存中移除
                IMCMUtil.remove(peer, IMConversationType.Group);
                if (callBack != null)
                    callBack.onSuccess();
            }
        });
    }
}
