// Stand-in for the Tencent IM SDK and its service: the listeners of a session.
package com.tencent.imsdk;

/**
 * setUserStatusListener ignores its listener here; the Tencent IM SDK keeps and calls it.
 */
public class TIMUserConfig {
    TIMRefreshListener refreshListener;
    TIMGroupEventListener groupEventListener;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig config) {
        refreshListener = config.refreshListener;
        groupEventListener = config.groupEventListener;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }
}
