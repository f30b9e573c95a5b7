/*
 * Lazily created singleton that fans a refresh signal with no payload out to registered listeners.
 * The volatile field and the locked second null check make concurrent first calls share one
 * instance. Listeners live in a HashSet, so equal listeners are kept once and the call order is
 * unspecified.
 */
package com.im.event;

import java.util.HashSet;

public class IMConversationRefreshEvent {
    private static volatile  IMConversationRefreshEvent INSTANCE;
    private HashSet<IMConversationRefreshListener> imRefreshListeners;

    public static IMConversationRefreshEvent getInstance(){
        if(INSTANCE == null){
            synchronized (IMConversationRefreshEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMConversationRefreshEvent();
                }
            }
        }
        return INSTANCE;
    }

    private IMConversationRefreshEvent(){
        imRefreshListeners = new HashSet<>();
    }

    public void addIMRefreshListener(IMConversationRefreshListener listener){
        if(!imRefreshListeners.contains(listener)) {
            imRefreshListeners.add(listener);
        }
    }

    public void removeIMRefreshListener(IMConversationRefreshListener listener){
        if(imRefreshListeners.contains(listener)){
            imRefreshListeners.remove(listener);
        }
    }

    /**
     * Runs each callback synchronously on the caller's thread; adding or removing a listener from
     * inside a callback can end the loop with ConcurrentModificationException.
     */
    public void onRefresh(){
        for(IMConversationRefreshListener listener : imRefreshListeners){
            listener.onRefreshConversation();
        }
    }
}
