/*
 * Lazily created singleton that relays profile results to the IMProfileListener instances kept in
 * a HashSet. Both relay methods call every listener synchronously, in unspecified order, with no
 * null checks on the payload.
 */
package com.im.event;

import com.im.model.IMProfile;

import java.util.HashSet;
import java.util.Map;

public class IMProfileEvent {
    private static volatile IMProfileEvent INSTANCE;
    private HashSet<IMProfileListener> imProfileListeners;

    public static IMProfileEvent getInstance(){
        if(INSTANCE == null){
            synchronized (IMProfileEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMProfileEvent();
                }
            }
        }
        return INSTANCE;
    }

    private IMProfileEvent(){
        this.imProfileListeners = new HashSet<>();
    }

    public void addIMProfileListener(IMProfileListener listener){
        if(!imProfileListeners.contains(listener)) {
            imProfileListeners.add(listener);
        }
    }

    public void removeIMProfileListener(IMProfileListener listener){
        if(imProfileListeners.contains(listener)){
            imProfileListeners.remove(listener);
        }
    }

    /**
     * A null profile is passed on to each listener as it is.
     */
    public void onNewProfile(IMProfile profile) {
        for(IMProfileListener listener : imProfileListeners){
            listener.onNewProfile(profile);
        }
    }

    /**
     * Every listener gets the same map instance, so changes one listener makes to it are visible
     * to the listeners called after it.
     */
    public void onNewProfiles(Map<String, IMProfile> profileMap) {
        for(IMProfileListener listener : imProfileListeners){
            listener.onNewProfiles(profileMap);
        }
    }
}
