package com.im;

/**
 * Outcome of an operation with no result: success, or a numeric error code with a message.
 */
public interface IMCallBack {
    void onSuccess();
    void onError(int code, String msg);
}
