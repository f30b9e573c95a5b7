/*
 * Source of profile data: lookup by the isC2C flag and an id, friend queries, and a refresh of
 * user and group ids.
 */
package com.im;

import com.im.model.IMProfile;

import java.util.List;

public interface IMProfileGetter {
    IMProfile getIMProfile(boolean isC2C, String id);
    boolean isFriend(String userId);
    List<IMProfile> getFriends();
    void updateProfiles(List<String> userIds, List<String> groupIds);
}
