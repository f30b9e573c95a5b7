/*
 * Lazily created singleton that relays group changes to the IMGroupListener instances held in a
 * HashSet. Each relay method calls every registered listener synchronously, in unspecified order,
 * with the caller's arguments unchanged.
 */
package com.im.event;

import com.im.model.IMChatInfo;

import java.util.HashSet;

public class IMGroupEvent {
    private static volatile IMGroupEvent INSTANCE;
    private HashSet<IMGroupListener> imGroupListeners;

    public static IMGroupEvent getInstance(){
        if(INSTANCE == null){
            synchronized (IMGroupEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMGroupEvent();
                }
            }
        }
        return INSTANCE;
    }

    private IMGroupEvent(){
        imGroupListeners = new HashSet<>();
    }

    public void addIMGroupListener(IMGroupListener listener){
        if(!imGroupListeners.contains(listener)) {
            imGroupListeners.add(listener);
        }
    }

    public void removeIMGroupListener(IMGroupListener listener){
        if(imGroupListeners.contains(listener)){
            imGroupListeners.remove(listener);
        }
    }

    /**
     * Every listener receives the same changedInfo object, so edits one listener makes to it are
     * seen by the listeners called after it.
     */
    public void onGroupInfoChange(IMChatInfo changedInfo) {
        for (IMGroupListener listener : imGroupListeners) {
            listener.onGroupInfoChange(changedInfo);
        }
    }


    /**
     * groupId and tipsType are passed through as given, including null.
     */
    public void onGroupTipsEvent(String groupId, String tipsType) {
        for (IMGroupListener listener : imGroupListeners) {
            listener.onGroupTipsEvent(groupId, tipsType);
        }
    }

}
