/*
 * Callback for a tapped notification, with its conversation peer, type, message type and extras.
 */
package com.selbelia.notify;

import java.util.Map;

public interface IMNotificationClickListener {
    void onNotificationClick(String peer, String type, String messageType, Map<String, Object> ext);
}
