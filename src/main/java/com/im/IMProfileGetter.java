package com.im;

import com.im.model.IMProfile;

import java.util.List;

/**
 * Source of user profiles that the app can plug into IMProfileManager.
 */
public interface IMProfileGetter {
    IMProfile getIMProfile(boolean needUpdateProfile, String userId);
    boolean isFriend(String userId);
    List<IMProfile> getFriends();
    void updateProfiles(List<String> unResolvedList, List<String> allUsers);
}
