/*
 * Lazily created singleton that relays onForceOffline, onUserSigExpired and login success or error
 * notices to the IMUserStatusListener instances in a HashSet. Each relay calls every listener
 * synchronously on the caller's thread, in unspecified order.
 */
package com.im.event;

import java.util.HashSet;

public class IMUserStatusEvent {

    private static volatile IMUserStatusEvent INSTANCE;
    private HashSet<IMUserStatusListener> imUserStatusListeners;

    public static IMUserStatusEvent getInstance(){
        if(INSTANCE == null){
            // Creation locks on IMConversationRefreshEvent.class, so it waits on that class's
            // singleton creation as well as on its own.
            synchronized (IMConversationRefreshEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMUserStatusEvent();
                }
            }
        }
        return INSTANCE;
    }

    private IMUserStatusEvent(){
        imUserStatusListeners = new HashSet<>();
    }

    public void addIMUserStatusListener(IMUserStatusListener listener){
        // HashSet.add ignores a listener that is already present, so registering twice still gives
        // one callback per event.
        imUserStatusListeners.add(listener);
    }

    public void removeIMUserStatusListener(IMUserStatusListener listener){
        imUserStatusListeners.remove(listener);
    }

    public void onForceOffline(){
        for(IMUserStatusListener listener : imUserStatusListeners){
            listener.onForceOffline();
        }
    }

    public void onUserSigExpired(){
        for(IMUserStatusListener listener : imUserStatusListeners){
            listener.onUserSigExpired();
        }
    }

    public void onLoginSuccess() {
        for(IMUserStatusListener listener : imUserStatusListeners){
            listener.onLoginSuccess();
        }
    }

    public void onLoginError(int code, String msg) {
        for(IMUserStatusListener listener : imUserStatusListeners){
            listener.onLoginError(code, msg);
        }
    }
}
