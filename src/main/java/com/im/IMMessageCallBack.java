package com.im;

import com.im.model.IMMessage;

import java.util.List;

/**
 * Delivers a batch of messages, or the error text of a failed fetch.
 */
public interface IMMessageCallBack {
    void onMessageError(String err);
    void onMessageList(List<IMMessage> list);
}
