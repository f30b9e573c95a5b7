/*
 * Singleton front for an IMProfileGetter supplied through setIMProfileGetter. Lookups and
 * refreshes are forwarded to that getter, and they return null or do nothing while none is set;
 * friend queries never reach it.
 */
package com.im;

import com.im.model.IMProfile;

import java.util.List;

public class IMProfileManager implements IMProfileGetter {
    private static IMProfileManager INSTANCE;

    /**
     * Replaced on each setIMProfileGetter call; passing null turns forwarding off again.
     */
    private IMProfileGetter imProfileGetter;

    public static IMProfileManager getInstance(){
        if(INSTANCE == null){
            synchronized (IMProfileManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMProfileManager();
                }
            }
        }

        return INSTANCE;
    }

    public void setIMProfileGetter(IMProfileGetter imProfileGetter){
        this.imProfileGetter = imProfileGetter;
    }

    @Override
    public IMProfile getIMProfile(boolean isC2C, String id) {
        if(imProfileGetter != null){
            return  imProfileGetter.getIMProfile(isC2C, id);
        }else{
            return null;
        }
    }

    /**
     * isFriend is always false and getFriends always null, whatever getter is set.
     */
    @Override
    public boolean isFriend(String userId) {
        return false;
    }

    @Override
    public List<IMProfile> getFriends() {
        return null;
    }

    @Override
    public void updateProfiles(List<String> userIds, List<String> groupIds) {
        if(imProfileGetter != null){
            imProfileGetter.updateProfiles(userIds, groupIds);
        }
    }
}
