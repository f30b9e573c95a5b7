// Stand-in for the Tencent IM SDK and its service: the callback of a request with no value; it runs later on the main looper.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
