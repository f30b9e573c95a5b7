/*
 * Looks up display profiles (id, avatar, name) for C2C users and groups, first from the local
 * database and otherwise from the Tencent IM SDK, logging through Android Log under tag "TIM".
 * getIMProfile returns a stored profile at once or null on a miss; the miss triggers an async
 * fetch whose result is saved, then delivered via IMProfileEvent.onNewProfile. updateProfiles
 * refreshes lists of user and group ids, gated by a five-minute stamp in lastLoadAllTime, and
 * announces each response as one onNewProfiles map. Results flow to callers only through the event
 * singleton.
 */
package com.lanlevio;

import android.util.Log;

import com.im.IMDBManager;
import com.im.IMProfileGetter;
import com.im.event.IMProfileEvent;
import com.im.model.IMProfile;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取对象信息
 */

public class TIMProfileGetter1 implements IMProfileGetter {


    /**
     * Time in milliseconds of the last refresh that passed the throttle; the initial 0 disables
     * the check for the first call.
     */
    long lastLoadAllTime = 0;


    /**
     * 从本地获取对象信息
     */
    private IMProfile getProfileFromLocal(String id) {

        // A null result here is what sends getIMProfile to the network.
        return IMDBManager.getIntance().getProfile(id);
    }

    /**
     * 保存到本地
     */

    private void saveProfileToLocal(IMProfile profile) {

        IMDBManager.getIntance().saveProfile(profile);
    }

    /**
     * Returns the cached profile or null; it does not block for the remote answer. isC2C chooses
     * user lookup when true and group lookup when false.
     */
    @Override
    public IMProfile getIMProfile(boolean isC2C, final String id) {


        IMProfile imProfile = getProfileFromLocal(id);

        if (imProfile != null) {

            return imProfile;
        }

        // The id is sent as a one-element list built by an anonymous ArrayList initializer,
        // because both SDK methods take lists.
        if (isC2C) {
            // 获取资料
            TIMFriendshipManager.getInstance().getUsersProfile(new ArrayList<String>() {{
                add(id);
            }}, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e("TIM", "获取会话对象资料失败" + i + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {


                    // The trailing number is appended as text, giving 1 on these single-id paths
                    // and 2 on the batch paths of updateProfiles, which tells the log lines apart.
                    Log.e("TIM", "获取会话对象资料成功" + 1);


                    // Only the first returned entry is used; a null or empty list ends the
                    // callback with nothing saved.
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {

                        TIMUserProfile timUserProfile = timUserProfiles.get(0);

                        IMProfile newProfile = new IMProfile();

                        newProfile.setId(timUserProfile.getIdentifier());
                        newProfile.setAvatar(timUserProfile.getFaceUrl());
                        newProfile.setName(timUserProfile.getNickName());

                        // imProfile is null whenever this callback exists, so the comparison with
                        // the new object holds and the profile is stored, then broadcast.
                        if (imProfile != newProfile) {
                            saveProfileToLocal(newProfile);
                            IMProfileEvent.getInstance().onNewProfile(newProfile);
                        }
                    }
                }
            });

        } else {

            TIMGroupManagerExt.getInstance().getGroupDetailInfo(
                    new ArrayList<String>() {{
                        add(id);
                    }}, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                        @Override
                        public void onError(int i, String s) {

                            Log.e("TIM", "获取会话对象资料失败" + i + s);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                            Log.e("TIM", "获取会话对象资料成功" + 1);


                            if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {

                                TIMGroupDetailInfo timGroupDetailInfo = timGroupDetailInfos.get(0);
                                IMProfile newProfile = new IMProfile();

                                // Group id, face URL and group name map onto the same id, avatar
                                // and name fields as a user profile.
                                newProfile.setId(timGroupDetailInfo.getGroupId());
                                newProfile.setAvatar(timGroupDetailInfo.getFaceUrl());
                                newProfile.setName(timGroupDetailInfo.getGroupName());

                                if (imProfile != newProfile) {
                                    saveProfileToLocal(newProfile);
                                    IMProfileEvent.getInstance().onNewProfile(newProfile);
                                }
                            }

                        }
                    });
        }

        // Only a cache miss reaches this return, so the value here is null.
        return imProfile;
    }

    /**
     * 更新资料
     */
    @Override
    public void updateProfiles(List<String> userIds, List<String> groupIds) {


        // Limit is 1000 * 60 * 5 = 300000 ms for users and groups together. Example: accepted at
        // T, a call at T+120000 returns with nothing fetched, while a call at T+300000 proceeds.
        if (lastLoadAllTime != 0 && System.currentTimeMillis() - lastLoadAllTime < 1000 * 60 * 5)
            return;


        // Set before requesting, so even a call with two empty lists restarts the five-minute
        // window.
        lastLoadAllTime = System.currentTimeMillis();


        // The user and group requests are independent; each success produces its own batch event.
        if (userIds != null && userIds.size() > 0) {

            TIMFriendshipManager.getInstance().getUsersProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e("TIM", "获取会话对象资料失败" + i + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    Log.e("TIM", "获取会话对象资料成功" + 2);
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {

                        // Keyed by id, so a repeated id in one response leaves only its last
                        // profile in the event map, though each was saved.
                        Map<String, IMProfile> imProfileMap = new HashMap<>();

                        for (TIMUserProfile timUserProfile : timUserProfiles) {
                            IMProfile imProfile = new IMProfile();
                            imProfile.setId(timUserProfile.getIdentifier());
                            imProfile.setAvatar(timUserProfile.getFaceUrl());
                            imProfile.setName(timUserProfile.getNickName());

                            saveProfileToLocal(imProfile);

                            imProfileMap.put(imProfile.getId(), imProfile);
                        }

                        // One event per response, raised after all of its profiles are saved.
                        IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    }
                }
            });
        }


        if (groupIds != null && groupIds.size() > 0) {

            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                    Log.e("TIM", "获取会话对象资料成功" + 2);

                    if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                        // Groups follow the same steps: convert each entry, save it, collect it by
                        // id, then announce the map once.
                        Map<String, IMProfile> imProfileMap = new HashMap<String, IMProfile>();

                        for (TIMGroupDetailInfo info : timGroupDetailInfos) {
                            IMProfile imProfile = new IMProfile();
                            imProfile.setId(info.getGroupId());
                            imProfile.setAvatar(info.getFaceUrl());
                            imProfile.setName(info.getGroupName());

                            saveProfileToLocal(imProfile);
                            imProfileMap.put(imProfile.getId(), imProfile);
                        }

                        IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e("TIM", "获取会话对象资料失败" + i + s);
                }
            });
        }
    }

    @Override
    public List<IMProfile> getFriends() {
        // Friend lists are not provided; the result is null rather than an empty list.
        return null;
    }

    @Override
    public boolean isFriend(String identifier) {
        // Answers false for any identifier.
        return false;
    }
}
