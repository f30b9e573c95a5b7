// Stand-in for the Tencent IM SDK and its service: the SDK's start settings; only the app id matters to the service.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    /** The stand-in prints no SDK log. */
    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    /** The stand-in writes no crash reports. */
    public TIMSdkConfig enableCrashReport(boolean enable) {
        return this;
    }
}
