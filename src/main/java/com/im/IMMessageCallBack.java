package com.im;

import com.im.model.IMMessage;

import java.util.List;

/**
 * Delivers a batch of messages, or the name of the module that failed.
 */
public interface IMMessageCallBack {
    void onMessageError(String module);
    void onMessageList(List<IMMessage> list);
}
