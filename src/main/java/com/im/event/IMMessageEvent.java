/*
 * Lazily created singleton that relays new, updated and system messages to the IMMessageListener
 * instances in its HashSet. Each call runs the listeners synchronously on the caller's thread. The
 * batch methods walk messages in list order and skip null entries, so the list itself must not be
 * null.
 */
package com.im.event;

import com.im.model.IMMessage;

import java.util.HashSet;
import java.util.List;

public class IMMessageEvent {
    private static volatile IMMessageEvent INSTANCE;
    private HashSet<IMMessageListener> imMessageListeners;

    public static IMMessageEvent getInstance(){
        if(INSTANCE == null){
            synchronized (IMMessageEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMMessageEvent();
                }
            }
        }
        return INSTANCE;
    }

    private IMMessageEvent(){
        imMessageListeners = new HashSet<>();
    }

    public void addIMMessageListener(IMMessageListener listener){
        if(!imMessageListeners.contains(listener)) {
            imMessageListeners.add(listener);
        }
    }

    public void removeIMMessageListener(IMMessageListener listener){
        if(imMessageListeners.contains(listener)){
            imMessageListeners.remove(listener);
        }
    }

    /**
     * Returns false in every case, and the listeners' return values are ignored. With two messages
     * and three listeners, six callbacks run, grouped by message.
     */
    public boolean onNewMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if(message != null){
                onNewMessage(message);
            }
        }
        return false;
    }
    public void onNewMessage(IMMessage message) {
        for (IMMessageListener listener : imMessageListeners) {
            listener.onNewMessage(message);
        }
    }

    public void onUpdateMessage(IMMessage message) {
        for (IMMessageListener listener : imMessageListeners) {
            // A null message reaches no listener.
            if(message != null) {
                listener.onUpdateMessage(message);
            }
        }
    }

    /**
     * Uses the same message-by-message order as the batch onNewMessage, with no return value.
     */
    public void onNewSystemMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if(message != null ) {
                for (IMMessageListener listener : imMessageListeners) {
                    listener.onNewSystemMessage(message);
                }
            }
        }
    }
}
