/*
 * Bridges a Flutter app to a native instant-messaging layer. Dart calls arrive on one method
 * channel and are dispatched by method name to handlers. Those handlers call IMManager,
 * IMGroupUitl, IMCMUtil or a conversation object, then answer through the channel's Result. Group
 * handlers and message fetching always reply with success carrying a map: code 0 plus "data" when
 * the work succeeds, or the error code plus "msg" when it fails, so Dart sees failures as values
 * rather than channel errors. IMCMUtil is the shared cache of conversations and messages that
 * lookups, sends and deletions read and update, and it is cleared on logout and when the event
 * stream is cancelled.
 */
package com.selbelia;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.im.IMCallBack;
import com.im.IMConfigKey;
import com.im.IMMessageCallBack;
import com.im.IMValueCallBack;
import com.im.event.IMConversationRefreshEvent;
import com.im.event.IMMessageEvent;
import com.im.model.IMChatInfo;
import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMGroupParam;
import com.im.model.IMImage;
import com.im.model.IMMessage;
import com.selbelia.notify.Foreground;
import com.selbelia.notify.IMNotifier;
import com.selbelia.util.FileUtils;
import com.selbelia.util.IMCMUtil;
import com.selbelia.util.IMGroupUitl;
import com.selbelia.util.ImageUtil;
import com.selbelia.util.UIKitConstants;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Set only in the constructor and used only by login, which hands it to
     * IMManager.initAndLogin.
     */
    private Activity hostActivity;
    /**
     * Owns the event sink: onListen and onCancel on the event channel are forwarded to it.
     */
    private IMPluginListener imPluginListener;

    /**
     * Private, so instances come only from registerWith; records the host activity's class name
     * with Foreground and prepares the cache paths from the activity before either channel is
     * wired.
     */
    private IMPlugin(Activity activity) {
        Foreground.get().setHostActivity(activity.getClass().getName());
        UIKitConstants.initCachePath(activity);
        this.hostActivity = activity;
        this.imPluginListener = new IMPluginListener();
    }


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // A single instance serves both channels, so the method handlers and the event stream
        // share the same listener and cache; the channel names must match the Dart side exactly,
        // since Flutter pairs channels by name.
        IMPlugin imPlugin = new IMPlugin(registrar.activity());
        final MethodChannel methodChannel = new MethodChannel(registrar.messenger(), "com.im/flutter_to_native");
        methodChannel.setMethodCallHandler(imPlugin);
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "com.im/native_to_flutter");
        eventChannel.setStreamHandler(imPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // login arguments carry the user signature, so they are not logged
        LogUtils.e("调用IM的接口:" + call.method + "  参数:" + ("login".equals(call.method) ? "" : call.arguments));
        // Dispatch is a chain of string comparisons on call.method, and any unknown name falls
        // through to notImplemented. Several branches reply true right after starting work whose
        // outcome is not reported, so true there means the request was issued, not that it
        // succeeded.
        if (call.method.equals("login")) {
            //登录
            login(call, result);
        } else if (call.method.equals("logout")) {
            // Dart gets true before the SDK logout finishes; the logout callback only logs, so a
            // failed logout is never reported over the channel.
            logout();
            result.success(true);
        } else if (call.method.equals("sendMessage")) {
            //消息发送
            IMMessageInfo messageInfo = IMMessageInfo.fromMessageInfoMap(call.<Map<String, Object>>argument("messageInfo"));
            sendMessage(messageInfo, result);
        } else if (call.method.equals("getMessages")) {
            //获取消息
            IMMessageInfo messageInfo = IMMessageInfo.fromMessageInfoMap(call.<Map<String, Object>>argument("messageInfo"));
            getMessages(messageInfo, result);
        } else if (call.method.equals("refreshIMConversation")) {
            //手动刷新IM会话列表
            IMConversationRefreshEvent.getInstance().onRefresh();
            result.success(true);
        } else if (call.method.equals("modifySelfProfile")) {
            //修改自己的昵称、头像
            String nick = call.<String>argument("name");
            String icon = call.<String>argument("avatar");
            modifySelfProfile(nick, icon, result);
        } else if (call.method.equals("setReadMessage")) {
            //发送已读回执
            String peer = call.<String>argument("peer");
            String type = call.<String>argument("type");
            setReadMessage(peer, type);
            result.success(true);
        } else if (call.method.equals("imageFromGrally")) {
            //获取图片
            List<String> imagesUri = call.<List<String>>argument("imagesUri");
            imageFromGrally(imagesUri, result);
        } else if (call.method.equals("deleteConversation")) {
            //删除会话
            String peer = call.<String>argument("peer");
            String type = call.<String>argument("type");
            deleteConversation(peer, type);
            result.success(true);
        } else if (call.method.equals("deleteConversationAndLocalMsgs")) {
            //删除会话和本地消息
            String peer = call.<String>argument("peer");
            String type = call.<String>argument("type");
            deleteConversationAndLocalMsgs(peer, type);
            result.success(true);
        } else if (call.method.equals("createGroup")) {
            //创建群
            IMGroupParam param = IMObjects.imGroupParamFromMap(call.<Map<String, Object>>argument("groupParam"));
            createGroup(param, result);
        } else if (call.method.equals("groupChatInfo")) {
            //获取群组信息
            String groupId = call.<String>argument("groupId");
            getGroupChatInfo(groupId, result);
        } else if (call.method.equals("imProfile")) {
            //获取IM资料
            String userId = call.<String>argument("id");
            Boolean isC2c = call.<Boolean>argument("isC2C");
            // getIMProfile is given no callback, so Dart receives true as soon as it returns, with
            // no profile data in the reply.
            IMGroupUitl.getIMProfile(userId, isC2c);
            result.success(true);
        } else if (call.method.equals("editGroupName")) {
            //修改群资料
            String groupId = call.<String>argument("groupId");
            String groupName = call.<String>argument("groupName");
            String editor = call.<String>argument("editor");
            editGroupName(groupId, groupName, editor, result);
        } else if (call.method.equals("inviteGroupMember")) {
            //邀请好友进群
            String groupId = call.<String>argument("groupId");
            List<String> members = call.<List<String>>argument("members");
            inviteGroupMember(groupId, members, result);
        } else if (call.method.equals("deleteGroupMember")) {
            //删除群成员
            String groupId = call.<String>argument("groupId");
            List<String> members = call.<List<String>>argument("members");
            deleteGroupMember(groupId, members, result);
        } else if (call.method.equals("quitGroup")) {
            //退群
            String groupId = call.<String>argument("groupId");
            // The Dart method "quitGroup" is served by quiteGroup.
            quiteGroup(groupId, result);
        } else if (call.method.equals("deleteGroup")) {
            //解散群
            String groupId = call.<String>argument("groupId");
            deleteGroup(groupId, result);
        } else if (call.method.equals("messateNotifySet")) {
            boolean allowNotify = call.<Boolean>argument("notify");
            boolean allowSound = call.<Boolean>argument("sound");
            boolean allowVibration = call.<Boolean>argument("vibration");
            IMNotifier.getInstance().messageNotifySet(allowNotify, allowSound, allowVibration);
            result.success(true);
        } else {
            // Reached for every method name not matched above.
            result.notImplemented();
        }
    }

    /**
     * After leaving succeeds, the local conversation and its messages are removed using the type
     * string "GROUP", and the cache and conversation list are refreshed before Dart is answered;
     * "data" is the string "true", not a boolean.
     */
    void quiteGroup(final String groupId, final MethodChannel.Result result) {
        IMGroupUitl.quitGroup(groupId, new IMCallBack() {
            @Override
            public void onSuccess() {
                deleteConversationAndLocalMsgs(groupId, "GROUP");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", "true");
                result.success(resultMap);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The SDK error text is only logged; Dart gets the error code with a fixed retry
                // message.
                Log.e("TIM", "退群失败" + errorCode + errorMsg);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "操作失败,请重试");
                result.success(resultMap);
            }

        });
    }

    /**
     * Mirrors quiteGroup: on success the group's local conversation and messages are dropped
     * before replying with "data" as the string "true".
     */
    void deleteGroup(final String groupId, final MethodChannel.Result result) {
        IMGroupUitl.deleteGroup(groupId, new IMCallBack() {
            @Override
            public void onSuccess() {
                deleteConversationAndLocalMsgs(groupId, "GROUP");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", "true");
                result.success(resultMap);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("TIM", "解散失败" + errorCode + errorMsg);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "操作失败,请重试");
                result.success(resultMap);
            }
        });
    }

    /**
     * On success the chat info is converted by IMObjects.chatInfo2platform so that it can cross
     * the channel as plain values.
     */
    void getGroupChatInfo(String groupId, final MethodChannel.Result result) {
        IMGroupUitl.getGroupChatInfo(groupId, new IMValueCallBack<IMChatInfo>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "获取群信息失败,请退出重试");
                result.success(resultMap);
            }

            @Override
            public void onSuccess(IMChatInfo imChatInfo) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", IMObjects.chatInfo2platform(imChatInfo));
                result.success(resultMap);
            }
        });
    }

    /**
     * On success the member map from the SDK, keyed by member id with Long values, is passed to
     * Dart unchanged under "data".
     */
    void deleteGroupMember(String groupId, List<String> members, final MethodChannel.Result result) {
        IMGroupUitl.deleteGroupMember(groupId, members, new IMValueCallBack<Map<String, Long>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "删除群成员失败,请重试");
                result.success(resultMap);
            }

            @Override
            public void onSuccess(Map<String, Long> memberMap) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", memberMap);
                result.success(resultMap);
            }
        });
    }

    /**
     * Same reply shape as deleteGroupMember: the SDK's member map becomes "data"; on error only
     * the code and a fixed message go back.
     */
    void inviteGroupMember(String groupId, List<String> members, final MethodChannel.Result result) {
        IMGroupUitl.inviteGroupMember(groupId, members, new IMValueCallBack<Map<String, Long>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "邀请入群失败,请重试");
                result.success(resultMap);
            }

            @Override
            public void onSuccess(Map<String, Long> memberMap) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", memberMap);
                result.success(resultMap);
            }
        });
    }

    /**
     * Replies first and then calls getIMProfile for the group with isC2C false, the same flag the
     * imProfile branch reads from Dart. Unlike quiteGroup, "data" here is a boolean true.
     */
    void editGroupName(final String groupId, String groupName, String editor, final MethodChannel.Result result) {
        IMGroupUitl.editGroupName(groupId, groupName, new IMCallBack() {
            @Override
            public void onSuccess() {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", 0);
                resultMap.put("data", true);
                result.success(resultMap);
                IMGroupUitl.getIMProfile(groupId, false);
            }

            @Override
            public void onError(int code, String desc) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", code);
                resultMap.put("msg", "修改群资料失败,请重试");
                result.success(resultMap);
            }
        });
    }

    /**
     * On success, looks up the new group's conversation and sends the creation message built from
     * param.createMsg through sendNewMessage, so it is cached and announced locally. Dart gets the
     * group id without waiting for that send to finish.
     */
    void createGroup(final IMGroupParam param, final MethodChannel.Result result) {
        IMManager.getInstance().createGroup(param, new IMValueCallBack<String>() {
            @Override
            public void onSuccess(String groupid) {
                IMConversation conversation = IMManager.getInstance().getIMConversation(groupid, IMConversationType.Group);
                IMMessage imMessage = IMObjects.createCreateGroupMessage(param.createMsg);
                sendNewMessage(conversation, imMessage);
                Map<String, Object> trueMap = new HashMap<>();
                trueMap.put("code", 0);
                trueMap.put("data", groupid);
                result.success(trueMap);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", errorCode);
                resultMap.put("msg", "创建群失败,请重试");
                result.success(resultMap);
            }
        });
    }

    /**
     * Three steps in order: the SDK deletes the conversation and local messages, the IMCMUtil
     * entry for the same peer and type is removed, then the refresh event fires, so anything
     * reacting to the refresh sees a cache without this conversation.
     */
    void deleteConversationAndLocalMsgs(String peer, String ctype) {
        IMManager.getInstance().deleteConversationAndLocalMsgs(IMObjects.getConversationType(ctype), peer);
        IMCMUtil.remove(peer, IMObjects.getConversationType(ctype));
        IMConversationRefreshEvent.getInstance().onRefresh();
    }

    /**
     * Same three steps as deleteConversationAndLocalMsgs, except that the SDK call is
     * IMManager.deleteConversation.
     */
    void deleteConversation(String peer, String ctype) {
        IMManager.getInstance().deleteConversation(IMObjects.getConversationType(ctype), peer);
        IMCMUtil.remove(peer, IMObjects.getConversationType(ctype));
        IMConversationRefreshEvent.getInstance().onRefresh();
    }

    /**
     * Copies each image synchronously on the calling thread and times the whole loop for the log.
     * The reply is keyed by the original URI string: for two URIs where the second copy fails,
     * Dart gets {uri1: {...image map...}, uri2: null}. Repeated URIs collapse into one key.
     */
    void imageFromGrally(List<String> imagesUri, MethodChannel.Result result) {
        long st = System.currentTimeMillis();
        Map<String, Object> imaginfoMap = new HashMap<>();
        for (String uristr : imagesUri) {
            IMImage imImage = getImagesInfo(Uri.parse(uristr), false);
            if (imImage != null) {
                imaginfoMap.put(uristr, imImage.toMap());
            } else {
                imaginfoMap.put(uristr, null);
            }
        }
        long end = System.currentTimeMillis();
        LogUtils.e("解析URI耗时" + (end - st) + "毫秒");
        result.success(imaginfoMap);
    }

    /**
     * With isOrigin false, the image is copied into UIKitConstants.IMAGE_BASE_DIR and the copy's
     * path and size are used, and null is returned if the copy fails. With isOrigin true nothing
     * is copied: the path is resolved from the URI, and the size array is read as width at index 0
     * and height at index 1. imageFromGrally always passes false.
     */
    public IMImage getImagesInfo(Uri uri, boolean isOrigin) {
        if (!isOrigin) {
            ImageUtil.CopyImageInfo copyImageInfo = ImageUtil.copyImage(uri, UIKitConstants.IMAGE_BASE_DIR);
            if (copyImageInfo == null) {
                return null;
            }
            IMImage imImage = new IMImage();
            imImage.setLocal(true);
            imImage.setPath(copyImageInfo.getPath());
            imImage.setWidth(copyImageInfo.getWidth());
            imImage.setHeight(copyImageInfo.getHeight());
            return imImage;
        } else {
            int[] imageSize = ImageUtil.getImageSize(uri);
            String path = FileUtils.getPathFromUri(IMManager.getInstance().getContext(), uri);
            IMImage imImage = new IMImage();
            imImage.setLocal(true);
            imImage.setPath(path);
            imImage.setWidth(imageSize[0]);
            imImage.setHeight(imageSize[1]);
            return imImage;
        }
    }

    /**
     * Replies true as soon as IMManager.modifySelfProfile returns; no outcome is reported.
     */
    private void modifySelfProfile(String nick, String icon, MethodChannel.Result result) {
        IMManager.getInstance().modifySelfProfile(nick, icon);
        result.success(true);
    }

    /**
     * Finds the cached conversation by peer and converted type and marks its messages read; no
     * reply is sent from here, because the caller answers true itself.
     */
    private void setReadMessage(String peer, String type) {
        IMConversation imConversation = IMCMUtil.findConversation(peer, IMObjects.getConversationType(type));
        imConversation.setMessageIsRead();
    }

    /**
     * The integer sdkAppId is turned into a string for IMConfigKey. Dart gets true once
     * initAndLogin returns, and no login outcome is sent on this channel.
     */
    private void login(MethodCall call, MethodChannel.Result result) {
        int sdkAppId = call.<Integer>argument("sdkAppId");
        String userId = call.<String>argument("userId");
        String userSig = call.<String>argument("userSig");
        IMConfigKey mTimConfigKey = new IMConfigKey();
        mTimConfigKey.setAppId(sdkAppId + "");
        mTimConfigKey.setIdentifier(userId);
        mTimConfigKey.setUserSig(userSig);
        IMManager.getInstance().initAndLogin(hostActivity, mTimConfigKey);
        result.success(true);
    }

    private void logout() {
        // The cache is cleared before the SDK logout is requested, so it is empty whether or not
        // logout succeeds.
        IMCMUtil.clear();
        IMManager.getInstance().logout(new IMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e("退出成功");
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.e("退出失败" + i + ":" + s);
            }
        });
    }

    /**
     * A null msgId asks for the first page, passing a null anchor. Otherwise the message with that
     * id is looked up in the cache and used as the anchor for the next page. If that id is not
     * cached, the SDK is not called and Dart gets code -1 with the "no more messages" text.
     */
    private synchronized void getMessages(IMMessageInfo messageInfo, MethodChannel.Result result) {
        IMConversation dataConversation = IMCMUtil.findConversation(messageInfo.getPeer(), IMObjects.getConversationType(messageInfo.getcType()));
        if (messageInfo.getMsgId() == null) {
            getMessage(dataConversation, null, result);
        } else {
            IMMessage message = IMCMUtil.findIMMessage(dataConversation, messageInfo.getMsgId());
            if (message != null) {
                getMessage(dataConversation, message, result);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("code", -1);
                map.put("msg", "没有更多消息");
                result.success(map);
            }
        }
    }

    /**
     * The callback stores the page in the cache, passing putCM whether this was an anchored
     * (paged) load, then converts the list for Dart. On error the reply is code -1 carrying the
     * SDK's error text, unlike the group handlers, which send fixed messages.
     */
    private synchronized void getMessage(final IMConversation dataConversation, final IMMessage lastMessage, final MethodChannel.Result result) {
        final Map<String, Object> resultMap = new HashMap<>();
        dataConversation.getMessage(lastMessage, new IMMessageCallBack() {
            @Override
            public void onMessageList(List<IMMessage> list) {
                IMCMUtil.putCM(dataConversation, list, lastMessage != null);
                resultMap.put("code", 0);
                resultMap.put("data", IMObjects.immessages2platform(list));
                result.success(resultMap);
            }

            @Override
            public void onMessageError(String err) {
                resultMap.put("code", -1);
                resultMap.put("msg", err);
                result.success(resultMap);
            }
        });
    }

    /**
     * A resend looks up the cached message by msgId and sends it again, and nothing is sent if
     * that id is not cached. A new message is created from the converted message type and the
     * extra payload, then goes through sendNewMessage. In both cases Dart gets true immediately.
     */
    private synchronized void sendMessage(IMMessageInfo messageInfo, MethodChannel.Result result) {
        IMConversation conversation = IMCMUtil.findConversation(messageInfo.getPeer(), IMObjects.getConversationType(messageInfo.getcType()));
        if (messageInfo.isReSend()) {
            IMMessage imMessage = IMCMUtil.findIMMessage(conversation, messageInfo.getMsgId());
            if (imMessage != null) {
                sendMessage(conversation, imMessage);
            }
        } else {
            IMMessage imMessage = IMManager.getInstance().createIMMessage(IMObjects.getMessageType(messageInfo.getMsgType()), messageInfo.getExtra());
            sendNewMessage(conversation, imMessage);
        }
        result.success(true);
    }

    /**
     * Order matters: the conversation is attached, the message is cached and announced through
     * IMMessageEvent, and only then is it sent. Listeners therefore see the message before the
     * network send completes.
     */
    private void sendNewMessage(final IMConversation conversation, final IMMessage imMessage) {
        imMessage.setConversation(conversation);
        IMCMUtil.addIMMessage(conversation, imMessage);
        IMMessageEvent.getInstance().onNewMessage(imMessage);
        sendMessage(conversation, imMessage);
    }

    /**
     * Both outcomes write back to the cache for the same conversation. Success stores the message
     * the SDK returns, which shadows the outer parameter, and failure stores the original message,
     * so the cached entry reflects how the send ended.
     */
    private synchronized void sendMessage(final IMConversation conversation, final IMMessage imMessage) {
        conversation.sendMessage(imMessage, new IMValueCallBack<IMMessage>() {
            @Override
            public void onSuccess(IMMessage imMessage) {
                LogUtils.e("消息发送成功");
                IMCMUtil.addIMMessage(conversation, imMessage);
            }

            @Override
            public void onError(int status, String desc) {
                LogUtils.e("消息发送失败:" + status + ":" + desc);
                IMCMUtil.addIMMessage(conversation, imMessage);
            }
        });
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Hands the event sink to the listener, which pushes native events to Flutter.
        imPluginListener.onListen(arguments, events);
    }

    @Override
    public void onCancel(Object arguments) {
        // Clears the shared cache before the listener is told the stream ended.
        IMCMUtil.clear();
        imPluginListener.onCancel(arguments);
    }
}
