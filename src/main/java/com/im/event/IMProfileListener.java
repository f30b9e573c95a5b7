/*
 * Receives single profiles or profile maps relayed by IMProfileEvent.
 */
package com.im.event;

import com.im.model.IMProfile;

import java.util.Map;

public interface IMProfileListener {
    void onNewProfile(IMProfile profile);

    void onNewProfiles(Map<String, IMProfile> profileMap);
}
