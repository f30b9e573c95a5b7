/*
 * Resolves display profiles (id, avatar, name) for C2C users and groups. It reads the local
 * database first and falls back to the Tencent IM SDK. getIMProfile answers at once from the local
 * store and, on a miss, starts an asynchronous single-id fetch; that result is saved locally and
 * pushed through IMProfileEvent.onNewProfile. updateProfiles refreshes batches of user and group
 * ids at most once per five minutes, saving each result and announcing each batch with
 * onNewProfiles. The only shared state is the lastLoadAllTime throttle stamp, and fetched data
 * reaches callers through the event singleton rather than return values.
 */
package com.lanlevio;

import com.apkfuns.logutils.LogUtils;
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

public class TIMProfileGetter implements IMProfileGetter {


    /**
     * Wall-clock milliseconds of the last accepted updateProfiles call; 0 means no call yet, which
     * lets the first call through whatever the clock reads.
     */
    long lastLoadAllTime = 0;


    /**
     * 从本地获取对象信息
     */
    private IMProfile getProfileFromLocal(String id) {

        // Returns null when the id has no stored profile, and getIMProfile treats that null as a
        // cache miss.
        return IMDBManager.getIntance().getProfile(id);
    }

    /**
     * 保存到本地
     */

    private void saveProfileToLocal(IMProfile profile) {

        // Both fetch paths call this before firing their event, so the stored copy is written
        // ahead of the notification.
        IMDBManager.getIntance().saveProfile(profile);
    }

    /**
     * Never waits for the network: a hit returns the stored profile, while a miss returns null at
     * once and the fetched profile arrives later via IMProfileEvent.onNewProfile. True isC2C
     * selects the user-profile API and false the group-detail API, with the same id string sent to
     * either.
     */
    @Override
    public IMProfile getIMProfile(boolean isC2C, final String id) {


        IMProfile imProfile = getProfileFromLocal(id);

        if (imProfile != null) {

            return imProfile;
        }

        // Each branch wraps id in a one-element list through an anonymous ArrayList subclass
        // initializer, because both SDK calls take lists.
        if (isC2C) {
            // 获取资料
            TIMFriendshipManager.getInstance().getUsersProfile(new ArrayList<String>() {{
                add(id);
            }}, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("获取会话对象资料失败" + i + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {


                    LogUtils.e("获取C2C会话对象资料成功");


                    // Only the first entry is used; a null or empty list saves nothing and sends
                    // no event.
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {

                        TIMUserProfile timUserProfile = timUserProfiles.get(0);

                        IMProfile newProfile = new IMProfile();

                        newProfile.setId(timUserProfile.getIdentifier());
                        newProfile.setAvatar(timUserProfile.getFaceUrl());
                        newProfile.setName(timUserProfile.getNickName());

                        // imProfile is null on this path because a hit returned earlier, so the
                        // reference check against the fresh object holds and the profile is saved,
                        // then announced.
                        if (imProfile != newProfile) {
                            saveProfileToLocal(newProfile);
                            IMProfileEvent.getInstance().onNewProfile(newProfile);
                        }


                        LogUtils.e(newProfile.toString());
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

                            LogUtils.e("获取会话对象资料失败" + i + s);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                            LogUtils.e("获取GROUP会话对象资料成功");


                            if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {

                                TIMGroupDetailInfo timGroupDetailInfo = timGroupDetailInfos.get(0);
                                IMProfile newProfile = new IMProfile();

                                // Group id, face URL and group name fill the same id, avatar and
                                // name fields that user profiles use.
                                newProfile.setId(timGroupDetailInfo.getGroupId());
                                newProfile.setAvatar(timGroupDetailInfo.getFaceUrl());
                                newProfile.setName(timGroupDetailInfo.getGroupName());

                                if (imProfile != newProfile) {
                                    saveProfileToLocal(newProfile);
                                    IMProfileEvent.getInstance().onNewProfile(newProfile);
                                }

                                LogUtils.e(newProfile.toString());
                            }

                        }
                    });
        }

        // Reached only on a cache miss, so this returns null and callers must listen for the event
        // to get the profile.
        return imProfile;
    }

    /**
     * 更新资料
     */
    @Override
    public void updateProfiles(List<String> userIds, List<String> groupIds) {


        // One throttle covers the whole call, users and groups together: 1000 * 60 * 5 = 300000
        // ms. Example: accepted at T, a call at T+299999 returns here, and one at T+300000
        // proceeds because the difference is no longer below the limit. Ids passed to a skipped
        // call are dropped, not queued.
        if (lastLoadAllTime != 0 && System.currentTimeMillis() - lastLoadAllTime < 1000 * 60 * 5)
            return;


        // Stamped before any request is sent, so the window starts even when both lists are null
        // or empty and nothing is fetched.
        lastLoadAllTime = System.currentTimeMillis();


        // Users and groups go out as two independent requests, and each success fires its own
        // onNewProfiles batch, so listeners can get two events from one refresh.
        if (userIds != null && userIds.size() > 0) {

            TIMFriendshipManager.getInstance().getUsersProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("获取会话对象资料失败" + i + s);

                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    LogUtils.e("更新会话对象资料成功1");
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {

                        // Keyed by id, so if a response repeats an id the later entry replaces the
                        // earlier one in the event, though both were saved.
                        Map<String, IMProfile> imProfileMap = new HashMap<>();

                        for (TIMUserProfile timUserProfile : timUserProfiles) {
                            IMProfile imProfile = new IMProfile();
                            imProfile.setId(timUserProfile.getIdentifier());
                            imProfile.setAvatar(timUserProfile.getFaceUrl());
                            imProfile.setName(timUserProfile.getNickName());

                            saveProfileToLocal(imProfile);

                            imProfileMap.put(imProfile.getId(), imProfile);
                            LogUtils.e(imProfile.toString());
                        }

                        // Fired once per response, after every profile in it has been saved.
                        IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    }


                }
            });
        }

        if (groupIds != null && groupIds.size() > 0) {

            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                    LogUtils.e("更新会话对象资料成功2");

                    if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                        // Same conversion as for users: group id, face URL and group name become
                        // id, avatar and name, each saved, then collected by id.
                        Map<String, IMProfile> imProfileMap = new HashMap<>();

                        for (TIMGroupDetailInfo info : timGroupDetailInfos) {
                            IMProfile imProfile = new IMProfile();
                            imProfile.setId(info.getGroupId());
                            imProfile.setAvatar(info.getFaceUrl());
                            imProfile.setName(info.getGroupName());

                            saveProfileToLocal(imProfile);
                            imProfileMap.put(imProfile.getId(), imProfile);
                            LogUtils.e(imProfile.toString());
                        }

                        IMProfileEvent.getInstance().onNewProfiles(imProfileMap);
                    }
                }

                // Group refresh failures are logged, and the throttle stays set until it expires.
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("获取会话对象资料失败" + i + s);
                }
            });
        }
    }

    @Override
    public List<IMProfile> getFriends() {
        // No friend list is built here; callers receive null, not an empty list.
        return null;
    }

    @Override
    public boolean isFriend(String identifier) {
        // Reports false for every identifier.
        return false;
    }
}
