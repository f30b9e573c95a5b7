/*
 * Contract for an instant-messaging backend: login state, setup from an IMConfigKey, logout,
 * building messages from a type and a parameter map, conversation lookup and removal, group
 * creation, own-profile edits and unread counts. Operations that finish later report through
 * IMCallBack or IMValueCallBack, and the rest return directly.
 */
package com.im;

import android.content.Context;

import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMGroupParam;
import com.im.model.IMMessage;
import com.im.model.IMMessageType;

import java.util.List;
import java.util.Map;

public interface IM {
    /**
     * 判断是否登陆了
     */
    boolean isLogin();

    /**
     * 初始化登陆标识
     */
    void initAndLogin(Context context, IMConfigKey config);

    /**
     * 登出
     */
    void logout(IMCallBack callBack);

    /**
     * 创建消息
     * @param type 消息类型
     * @param params 消息参数
     * @return 消息对象
     */
    IMMessage createIMMessage(IMMessageType type, Map<String, Object> params);

    List<IMConversation> getAllConversation();

    IMConversation getIMConversation(String id, IMConversationType type);

    void deleteConversation(IMConversationType type, String id);

    void deleteConversationAndLocalMsgs(IMConversationType type, String id);

    /**
     * The created group's result arrives later as a String through valueCallBack, not as a return
     * value.
     */
    void createGroup(IMGroupParam imGroupParam, IMValueCallBack<String> valueCallBack);

    void modifySelfProfile(String nickName, String faceUrl);

    Context getContext();

    long getTotalUnreadNum();

    long getUnReadMessageNum(IMConversation currentConversation);
}
