/*
 * Adapts the Tencent IM SDK to the app's IM interface, turning SDK conversations, messages and
 * listener callbacks into the app's IM models and event singletons. initAndLogin initializes the
 * SDK until one init succeeds, registers the user config and message listener, opens the local DB,
 * and then calls login. login starts storage init and the SDK login, and on most failures it
 * retries every 5 seconds on the main looper. Three flags link these steps: initSuccess gates
 * login, isLogout stops retries and undoes a login that completes late, and initStorageSuccess
 * limits storage init to once until logout. Conversation queries keep only C2C and Group
 * conversations.
 */
package com.lanlevio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apkfuns.logutils.LogUtils;
import com.im.IM;
import com.im.IMCallBack;
import com.im.IMConfigKey;
import com.im.IMDBManager;
import com.im.IMProfileManager;
import com.im.IMValueCallBack;
import com.im.event.IMConversationRefreshEvent;
import com.im.event.IMGroupEvent;
import com.im.event.IMMessageEvent;
import com.im.event.IMUserStatusEvent;
import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMGroupParam;
import com.im.model.IMMessage;
import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.qalsdk.QALSDKManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TIM implements IM {
    /**
     * Set before the async storage init returns, so a second login does not start it again; logout
     * clears it so the next login starts it again.
     */
    private boolean initStorageSuccess = false;
    /**
     * Result of TIMManager.init; while it is false, login returns at once and no listeners are
     * registered.
     */
    private boolean initSuccess = false;
    /**
     * Set by logout and cleared by initAndLogin; a pending retry and a login success callback both
     * check it.
     */
    private boolean isLogout = false;
    private Context context;
    /**
     * Bound to the main looper, so delayed login retries run on the main thread.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initAndLogin(Context mContext,IMConfigKey configKey) {
        // The SDK is set up only until one init succeeds; a failed init is tried again on the next
        // call. The context is stored only in this branch.
        if (!initSuccess) {
            context=mContext;
            TIMSdkConfig config = new TIMSdkConfig(Integer.valueOf(configKey.getAppId()));
            config.enableLogPrint(false);
            config.enableCrashReport(false);
            QALSDKManager.getInstance().setOutputLogLevel(1);
            initSuccess = TIMManager.getInstance().init(mContext, config);
            LogUtils.e("当前IM的版本是" + TIMManager.getInstance().getVersion());
            if (initSuccess) {
                setUserConfig();
                setMessageListener();
                IMProfileManager.getInstance().setIMProfileGetter(new TIMProfileGetter());
            }
        }
        LogUtils.e("初始化并且登录");
        // The DB is opened on every call, even when init failed, in which case login then returns
        // without doing anything.
        IMDBManager.getIntance().initDB(mContext, configKey.getIdentifier());
        // Cleared before login so the success callback does not log straight back out and retries
        // are allowed.
        isLogout = false;
        login(configKey.getIdentifier(), configKey.getUserSig());
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Forwards SDK user-status, refresh and group-tips callbacks to the app's event singletons and
     * turns on local storage. It runs only after a successful init and before the first login.
     */
    private void setUserConfig() {
        //初始化用户配置
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                LogUtils.e("用户被踢下线");
                IMUserStatusEvent.getInstance().onForceOffline();
            }

            @Override
            public void onUserSigExpired() {
                LogUtils.e("用户签名过期");
                IMUserStatusEvent.getInstance().onUserSigExpired();
            }
        })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LogUtils.e("会话刷新---");
                        IMConversationRefreshEvent.getInstance().onRefresh();
                    }


                    @Override
                    public void onRefreshConversation(List<TIMConversation> list) {
                        LogUtils.e("会话刷新---");
                        IMConversationRefreshEvent.getInstance().onRefresh();
                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        // A tips event without a group id or tips type is dropped.
                        if (elem.getGroupId() != null && elem.getTipsType() != null)
                            IMGroupEvent.getInstance().onGroupTipsEvent(elem.getGroupId(), elem.getTipsType().name());
                    }
                });

        //将用户配置与通讯管理器进行绑定
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig);

        ext.enableStorage(true)
                .enableAutoReport(false)
                .enableRecentContact(true);
        TIMManager.getInstance().setUserConfig(ext);
    }

    @Override
    public List<IMConversation> getAllConversation() {
        long start = System.currentTimeMillis();
        // Only C2C and Group conversations are returned; other types, such as System, are skipped.
        // Profiles are refreshed only when a user is logged in.
        List<TIMConversation> conversations = TIMManagerExt.getInstance().getConversationList();
        if (isLogin())
            getAllConversationProfile(conversations);
        List<IMConversation> result = new LinkedList<>();
        for (TIMConversation conversation : conversations) {
            TIMConversationType type=conversation.getType();
            if(type!= TIMConversationType.C2C&&type!= TIMConversationType.Group)
                continue;
            TIMNormalConversation normalConversation = new TIMNormalConversation(conversation);
            result.add(normalConversation);
        }
        // Collections.sort needs TIMNormalConversation to be Comparable, and that class defines
        // the order.
        Collections.sort(result);
        LogUtils.e("获取会话耗时:" + (System.currentTimeMillis() - start) + "毫秒");
        return result;
    }

    @Override
    public void deleteConversation(IMConversationType type, String id) {

        // Conversation types other than C2C and Group are ignored.
        if (type == IMConversationType.C2C) {
            TIMManagerExt.getInstance().deleteConversation(TIMConversationType.C2C, id);

        } else if (type == IMConversationType.Group) {
            TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, id);
        }
    }

    @Override
    public void deleteConversationAndLocalMsgs(IMConversationType type, String id) {

        // Same as deleteConversation, but local messages are removed too; other types are ignored.
        if (type == IMConversationType.C2C) {
            TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, id);

        } else if (type == IMConversationType.Group) {
            TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, id);

        }
    }


    /**
     * Splits the peers into user ids and group ids for one batch profile update. For example, C2C
     * "a", Group "g1", C2C "b" gives userIds [a, b] and groupIds [g1]. A null or empty list makes
     * no call at all.
     */
    private void getAllConversationProfile(List<TIMConversation> conversations) {
        if (conversations != null && conversations.size() > 0) {
            List<String> groupIds = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            for (TIMConversation conversation : conversations) {
                TIMConversationType type=conversation.getType();
                if (type ==TIMConversationType.C2C) {
                    userIds.add(conversation.getPeer());
                } else if (type ==TIMConversationType.Group) {
                    groupIds.add(conversation.getPeer());
                }
            }
            IMProfileManager.getInstance().updateProfiles(userIds, groupIds);
        }
    }

    @Override
    public long getTotalUnreadNum() {
        // Adds up the unread counts of C2C and Group conversations only. For example, C2C with 2
        // unread, Group with 3 and System with 4 gives 5.
        long num = 0;
        List<TIMConversation> timConversations = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation conversation : timConversations) {
            TIMConversationType type=conversation.getType();
            if(type!= TIMConversationType.C2C&&type!= TIMConversationType.Group)
                continue;
            TIMConversationExt conversationExt = new TIMConversationExt(conversation);
            num += conversationExt.getUnreadMessageNum();
        }
        return num;

    }

    @Override
    public long getUnReadMessageNum(IMConversation imConversation) {
        return imConversation.getUnreadNum();
    }

    @Override
    public IMConversation getIMConversation(String peer, IMConversationType type) {
        // Any other type leaves this null, so the method returns null.
        TIMConversation conversation = null;
        if (type == IMConversationType.C2C) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        } else if (type == IMConversationType.Group) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, peer);
        }

        if (conversation != null) {
            return new TIMNormalConversation(conversation);
        } else
            return null;
    }

    @Override
    public IMMessage createIMMessage(IMMessageType type, Map<String, Object> params) {
        return TIMMessageFactory.createIMMessage(type, params);
    }

    /**
     * The flag is set before the async call, so a login made while the call is pending does not
     * start it again.
     */
    private void initStorage(String identifier) {
        if (!initStorageSuccess) {
            LogUtils.e("初始化存储");
            initStorageSuccess = true;
            TIMManagerExt.getInstance().initStorage(identifier, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e("初始存储失败" + i + "--" + s);
                }

                @Override
                public void onSuccess() {
                    initStorageSuccess = true;
                    IMConversationRefreshEvent.getInstance().onRefresh();
                    LogUtils.e("初始存储成功");
                }
            });
        }
    }

    /**
     * Login can begin only after a successful init. If the same user is already logged in, nothing
     * happens; a different user goes through a fresh login.
     */
    private void login(final String identifier, final String userSig) {
        // A retry still waiting from an earlier login is dropped, so it can't log in again later.
        retryHandler.removeCallbacksAndMessages(null);
        if (!initSuccess) {
            return;
        }
        if (isLogin() && TIMManager.getInstance().getLoginUser().equals(identifier)) {
            return;
        }
        // Storage init is requested before the SDK login call.
        initStorage(identifier);
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                IMUserStatusEvent.getInstance().onLoginSuccess();
                // logout was called while this login was in progress, so the session just opened
                // is closed again.
                if (isLogout)
                    logout(null);
                LogUtils.e("im登录成功");
            }

            @Override
            public void onError(int i, String s) {
                // 6208 is reported as force offline, 70001 and 6206 as signature expired, and 6017
                // as a login error. Only other codes are retried.
                if (i == 6208) {
                    IMUserStatusEvent.getInstance().onForceOffline();
                } else if (i == 70001 || i == 6206) {
                    IMUserStatusEvent.getInstance().onUserSigExpired();
                } else if (i == 6017) {
                    IMUserStatusEvent.getInstance().onLoginError(i, s);
                } else {
                    // Each retry waits 5 seconds and stops once logout sets isLogout.
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isLogout)
                                login(identifier, userSig);
                        }
                    }, 5000);
                }
                LogUtils.e("im登录失败" + i + "----" + s);
            }
        });
    }

    /**
     * 退出登陆
     *
     * @param callBack 可为null
     */
    @Override
    public void logout(final IMCallBack callBack) {
        LogUtils.e("退出IM");
        // isLogout and the storage flag are set before the SDK logout call, so a login that
        // completes later logs out and a pending retry stops.
        IMDBManager.getIntance().closeDB();
        isLogout = true;
        initStorageSuccess = false;
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callBack != null)
                    callBack.onError(i, s);
            }

            @Override
            public void onSuccess() {
                if (callBack != null)
                    callBack.onSuccess();
            }
        });
    }

    private void setMessageListener() {
        // Sorts each batch into chat messages (C2C or Group) and system messages; messages the
        // factory turns into null are dropped. A conversation refresh fires after every batch,
        // even an empty one.
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                List<IMMessage> messages = new ArrayList<>();
                List<IMMessage> systemMessages = new ArrayList<>();
                for (TIMMessage msg : list) {
                    if(msg.getConversation().getType()== TIMConversationType.C2C||msg.getConversation().getType()== TIMConversationType.Group){
                        IMMessage imMessage=TIMMessageFactory.getMessage(msg);
                        if (imMessage != null)
                            messages.add(imMessage);
                    } else if (msg.getConversation().getType() == TIMConversationType.System) {
                        IMMessage imMessage = TIMMessageFactory.getMessage(msg);
                        if (imMessage != null)
                            systemMessages.add(imMessage);
                    }

                }
                // The SDK receives the chat listener's answer; the system listener's result is not
                // used.
                boolean consume = IMMessageEvent.getInstance().onNewMessage(messages);
                IMMessageEvent.getInstance().onNewSystemMessage(systemMessages);
                IMConversationRefreshEvent.getInstance().onRefresh();
                return consume;
            }
        });
    }

    @Override
    public boolean isLogin() {
        // A null or empty login user counts as not logged in.
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null || "".equals(user)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param nickName 个人资料中的“昵称”
     * @param faceUrl  个人资料中的“头像”
     */
    @Override
    public void modifySelfProfile(String nickName, String faceUrl) {
        // The result is only logged; the caller gets no callback.
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setNickname(nickName);
        param.setFaceUrl(faceUrl);
        TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.e("modifySelfProfile failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                LogUtils.e("modifySelfProfile success");
            }
        });
    }

    @Override
    public void createGroup(IMGroupParam param, final IMValueCallBack<String> callBack) {
        // Members are built from param.membersId. The callback is called with no null check, so
        // callBack must not be null.
        TIMGroupManager.CreateGroupParam groupParam = new TIMGroupManager.CreateGroupParam(param.type
                , param.name);
        //传入创建群组的头像图片
        groupParam.setFaceUrl(param.avatar);
        //传入想要在群内立即添加的群成员
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String id : param.membersId)
        {
            members.add(new TIMGroupMemberInfo(id));
        }
        groupParam.setMembers(members);
        TIMGroupManager.getInstance().createGroup(groupParam, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                LogUtils.e("创建群失败" + i + s);
                callBack.onError(i, s);
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("创建群成功");
                callBack.onSuccess(s);
            }
        });
    }
}
