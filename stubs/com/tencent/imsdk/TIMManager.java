// Stand-in for the Tencent IM SDK and its service: the SDK's entry: init, session, listeners and conversations of the logged-in user.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Succeeds for a positive app id. */
    public boolean init(Context context, TIMSdkConfig config) {
        if (config.appId <= 0)
            return false;
        StandInService.appId = config.appId;
        return true;
    }

    /**
     * This is a fixed string, while the SDK gives its version.
     */
    public String getVersion() {
        return "stand-in";
    }

    public void setUserConfig(TIMUserConfig config) {
        StandInService.userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        StandInService.listeners.add(listener);
    }

    /** Refuses an empty identifier or userSig (6017); creates the account on first login. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        StandInService.login(identifier, userSig, cb);
    }

    public void logout(TIMCallBack cb) {
        StandInService.logout(cb);
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        return StandInService.loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return StandInService.conversation(StandInService.loginUser, type, peer);
    }
}
