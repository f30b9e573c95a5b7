/*
 * Process-wide entry point for the IM layer. It implements IM by forwarding each interface call to
 * a single TIM instance, which is made when the singleton is built and returned by im() for calls
 * outside the interface. Listener registration does not go through that instance. Each add/remove
 * pair goes to the matching event singleton (user status, profile, message, conversation refresh,
 * group), so the listeners are kept there and not in this class.
 */
package com.selbelia;

import android.content.Context;

import com.im.IM;
import com.im.IMCallBack;
import com.im.IMConfigKey;
import com.im.IMValueCallBack;
import com.im.event.IMConversationRefreshEvent;
import com.im.event.IMConversationRefreshListener;
import com.im.event.IMGroupEvent;
import com.im.event.IMGroupListener;
import com.im.event.IMMessageEvent;
import com.im.event.IMMessageListener;
import com.im.event.IMProfileEvent;
import com.im.event.IMProfileListener;
import com.im.event.IMUserStatusEvent;
import com.im.event.IMUserStatusListener;
import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMGroupParam;
import com.im.model.IMMessage;
import com.im.model.IMMessageType;
import com.lanlevio.TIM;

import java.util.List;
import java.util.Map;

public class IMManager implements IM {

    /**
     * Created by the first getInstance call; every later call returns the same object.
     */
    private static IMManager INSTANCE;

    /**
     * Backing implementation that every IM override delegates to. It is set once in the
     * constructor and never replaced.
     */
    private IM im;

    public static IMManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IMManager();
        }
        return INSTANCE;
    }

    private IMManager() {
        im = new TIM();
    }

    /**
     * Exposes the TIM-backed IM itself, the same object the overrides below call.
     */
    public IM im() {
        return im;
    }

    @Override
    public void initAndLogin(Context context, IMConfigKey key) {
        // The context and key are passed straight through; IMManager keeps neither.
        im.initAndLogin(context, key);
    }

    @Override
    public void logout(IMCallBack imCallBack) {
        im.logout(imCallBack);
    }

    @Override
    public List<IMConversation> getAllConversation() {
        return im.getAllConversation();
    }

    @Override
    public void deleteConversation(IMConversationType type, String peer) {
        im.deleteConversation(type, peer);
    }

    @Override
    public void deleteConversationAndLocalMsgs(IMConversationType type, String peer) {
        im.deleteConversationAndLocalMsgs(type, peer);
    }

    @Override
    public long getTotalUnreadNum() {
        return im.getTotalUnreadNum();
    }

    @Override
    public long getUnReadMessageNum(IMConversation imConversation) {
        return im.getUnReadMessageNum(imConversation);
    }

    @Override
    public IMConversation getIMConversation(String peer, IMConversationType type) {
        return im.getIMConversation(peer, type);
    }

    @Override
    public IMMessage createIMMessage(IMMessageType messageType, Map<String, Object> params) {
        return im.createIMMessage(messageType, params);
    }

    @Override
    public boolean isLogin() {
        return im.isLogin();
    }

    /**
     * The registration is held by the IMUserStatusEvent singleton, so a listener added here can be
     * removed here or directly on that event.
     */
    public void addIMUserStatusListener(IMUserStatusListener imListener) {
        IMUserStatusEvent.getInstance().addIMUserStatusListener(imListener);
    }

    public void removeIMUserStatusListener(IMUserStatusListener imListener) {
        IMUserStatusEvent.getInstance().removeIMUserStatusListener(imListener);
    }

    public void addIMProfileListener(IMProfileListener imListener) {
        IMProfileEvent.getInstance().addIMProfileListener(imListener);
    }

    public void removeIMProfileListener(IMProfileListener imListener) {
        IMProfileEvent.getInstance().removeIMProfileListener(imListener);
    }


    public void addIMMessageListener(IMMessageListener imListener) {
        IMMessageEvent.getInstance().addIMMessageListener(imListener);
    }

    public void removeIMMessageListener(IMMessageListener imListener) {
        IMMessageEvent.getInstance().removeIMMessageListener(imListener);
    }

    public void addIMRefreshListener(IMConversationRefreshListener imListener) {
        IMConversationRefreshEvent.getInstance().addIMRefreshListener(imListener);
    }

    public void removeIMRefreshListener(IMConversationRefreshListener imListener) {
        IMConversationRefreshEvent.getInstance().removeIMRefreshListener(imListener);
    }

    /**
     * Unregisters a listener added with addIMGroupListener.
     */
    public void removeIMGroupListener(IMGroupListener imListener) {
        IMGroupEvent.getInstance().removeIMGroupListener(imListener);
    }

    public void addIMGroupListener(IMGroupListener imListener) {
        IMGroupEvent.getInstance().addIMGroupListener(imListener);
    }

    /**
     * 修改自己的资料
     */
    @Override
    public void modifySelfProfile(String nickName, String faceUrl) {
        im.modifySelfProfile(nickName, faceUrl);
    }

    @Override
    public Context getContext() {
        // Returns whatever context the backing IM holds; this class stores none of its own.
        return im.getContext();
    }

    @Override
    public void createGroup(IMGroupParam param, IMValueCallBack<String> callBack) {
        // The group parameters usually come from IMObjects.imGroupParamFromMap. On success the
        // callback receives a String from the backing IM.
        im.createGroup(param, callBack);
    }
}
