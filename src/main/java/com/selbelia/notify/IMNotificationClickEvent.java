/*
 * A process-wide singleton passes each notification click to every registered listener; the
 * receiver calls onNotificationClick after opening the host activity.
 */
package com.selbelia.notify;

import java.util.HashSet;
import java.util.Map;

public class IMNotificationClickEvent {
	private static volatile IMNotificationClickEvent INSTANCE;

	public static IMNotificationClickEvent getInstance() {
		if (INSTANCE == null) {
			synchronized (IMNotificationClickEvent.class) {
				if (INSTANCE == null) {
					INSTANCE = new IMNotificationClickEvent();
				}
			}
		}
		return INSTANCE;
	}

	private IMNotificationClickEvent() {

	}

	/**
	 * Listeners stay strongly referenced until removeListener, and the HashSet keeps each one at
	 * most once.
	 */
	private HashSet<IMNotificationClickListener> imNotificationClickListeners = new HashSet<>();

	public void addListener(IMNotificationClickListener listener) {
		if (!imNotificationClickListeners.contains(listener)) {
			imNotificationClickListeners.add(listener);
		}
	}

	public void removeListener(IMNotificationClickListener listener) {
		if (imNotificationClickListeners.contains(listener)) {
			imNotificationClickListeners.remove(listener);
		}
	}

	public void onNotificationClick(String peer,String type,String messageType,Map<String,Object> ext){
			// Call order follows HashSet iteration and is not defined.
			for (IMNotificationClickListener listener : imNotificationClickListeners){
				listener.onNotificationClick(peer,type,messageType,ext);
		}

	}

}
