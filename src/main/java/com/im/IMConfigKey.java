/*
 * Mutable holder of the settings passed to IM.initAndLogin: three strings (appId, identifier,
 * userSig) and a log-printing switch.
 */
package com.im;

public class IMConfigKey {
    private String appId;
    private String identifier;
    private String userSig;

    /**
     * Defaults to false, and the strings to null, until a setter runs; nothing here checks that
     * values were set.
     */
    private boolean logPrintEnabled;

    public String getAppId() {
        return appId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public boolean isLogPrintEnabled() {
        return logPrintEnabled;
    }

    public void setLogPrintEnabled(boolean logPrintEnabled) {
        this.logPrintEnabled = logPrintEnabled;
    }
}
