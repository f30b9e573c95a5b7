// Stand-in for the Tencent IM SDK and its service: the SDK's transport layer; only its log level is set, and the stand-in logs nothing.
package com.tencent.qalsdk;

public class QALSDKManager {
    private static final QALSDKManager INSTANCE = new QALSDKManager();

    public static QALSDKManager getInstance() {
        return INSTANCE;
    }

    public void setOutputLogLevel(int level) {
    }
}
