/*
 * Outcome of an operation that yields a value: the result of type T, or an error code with a
 * message.
 */
package com.im;

public interface IMValueCallBack<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
