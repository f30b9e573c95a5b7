// Stand-in for the Tencent IM SDK and its service: a session's listeners with the message settings.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    /** The service always stores messages. */
    public TIMUserConfigMsgExt enableStorage(boolean enable) {
        return this;
    }

    /** The service marks messages read only when asked (setReadMessage). */
    public TIMUserConfigMsgExt enableAutoReport(boolean enable) {
        return this;
    }

    /** The service always keeps the conversation list. */
    public TIMUserConfigMsgExt enableRecentContact(boolean enable) {
        return this;
    }
}
