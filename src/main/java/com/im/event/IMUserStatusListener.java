/*
 * Receives the session status notices relayed by IMUserStatusEvent.
 */
package com.im.event;

public interface IMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();

    void onLoginSuccess();

    void onLoginError(int code, String msg);
}
