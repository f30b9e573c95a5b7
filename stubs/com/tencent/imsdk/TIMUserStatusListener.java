// Stand-in for the Tencent IM SDK and its service: told when the session is ended by the service.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
