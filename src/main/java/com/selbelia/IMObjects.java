/*
 * Converts between IM model objects and plain string-keyed maps, and builds outgoing custom
 * messages. The *2platform methods read getters and write fixed keys, and each list variant loops
 * over its single-item counterpart. The reverse helpers parse type strings or a parameter map.
 * Conversation and message maps both write the type as "C2C" or "GROUP", along with a showTime
 * string that TimeUtil formats from the timestamp. The two message builders go through the
 * IMManager singleton, so the IM it wraps creates the messages.
 */
package com.selbelia;

import com.im.model.IMChatInfo;
import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMGroupParam;
import com.im.model.IMMessage;
import com.im.model.IMMessageType;
import com.im.model.IMProfile;
import com.selbelia.util.MapUtil;
import com.selbelia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMObjects {


    /**
     * The check ignores case, so "group" or "Group" gives Group. Null or any other text, including
     * "C2C", gives C2C.
     */
    public static IMConversationType getConversationType(String type) {
        if (type != null && type.toUpperCase().equals("GROUP")) {
            return IMConversationType.Group;
        }
        return IMConversationType.C2C;
    }


    /**
     * Only three names are mapped; anything else, such as "Sound", yields Unknow. typeName must
     * not be null, because a string switch on null throws NullPointerException.
     */
    public static IMMessageType getMessageType(String typeName) {
        switch (typeName) {
            case "Text":
                return IMMessageType.Text;
            case "Image":
                return IMMessageType.Image;
            case "GroupTips":
                return IMMessageType.GroupTips;
            default:
                return IMMessageType.Unknow;
        }
    }


    public static List<Map<String, Object>> conversations2platform(List<IMConversation> imConversations) {
        // Sorts the caller's list in place, newest last message first. compareTo returns 1 when
        // the other conversation is later, so with times 100 and 200 the conversation at 200 comes
        // first.
        Collections.sort(imConversations);

        List<Map<String, Object>> result = new ArrayList<>();
        for (IMConversation imConversation : imConversations) {
            Map<String, Object> conversationMap = new HashMap<>();
            conversationMap.put("peer", imConversation.getPeer());
            // Any type other than C2C is written as "GROUP", which getConversationType parses back
            // to Group.
            conversationMap.put("type", imConversation.getType() == IMConversationType.C2C ? "C2C" : "GROUP");
            conversationMap.put("name", imConversation.getName());
            conversationMap.put("avatar", imConversation.getAvatar());
            conversationMap.put("timestamp", imConversation.getLastMessageTime());
            conversationMap.put("showTime", TimeUtil.getChatTimeStr(imConversation.getLastMessageTime()));
            conversationMap.put("msg", imConversation.getLastMessageSummary());
            conversationMap.put("msgSender", imConversation.getLastMessageSender());
            conversationMap.put("unReadNum", imConversation.getUnreadNum());
            result.add(conversationMap);
        }

        return result;
    }


    public static List<Map<String, Object>> immessages2platform(List<IMMessage> imMessages) {
        List<Map<String, Object>> messageList = new ArrayList<>();
        for (IMMessage imMessage : imMessages) {
            messageList.add(immessage2platform(imMessage));
        }
        return messageList;
    }

    public static Map<String, Object> immessage2platform(IMMessage imMessage) {
        Map<String, Object> result = new HashMap<>();
            result.put("msgId", imMessage.getMsgId());
        // Stores the enum's type string, for example "Text", which getMessageType maps back to the
        // enum.
        result.put("msgType", imMessage.getMessageType().getType());
        result.put("peer", imMessage.getConversationPeer());
        result.put("cType", imMessage.getConversationType() == IMConversationType.C2C ? "C2C" : "GROUP");
        result.put("isSelf", imMessage.isSelf());
        // Stores the string taken from the status object, not the enum itself.
        result.put("status", imMessage.getStatus().getStatus());
        result.put("timestamp", imMessage.getTimestamp());
        result.put("extra", imMessage.getExtra());
        result.put("senderId", imMessage.getSenderId());
        result.put("showTime", TimeUtil.getChatTimeStr(imMessage.getTimestamp()));
        return result;
    }


    //踢出消息
    public static Map<String, Object> kickGroupMessage2platform(IMMessage imMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("msgType", imMessage.getMessageType().getType());
        result.put("extra", imMessage.getExtra());
        return result;
    }


    public static List<Map<String, Object>> improfiles2platform(List<IMProfile> profiles) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (IMProfile imProfile : profiles) {
            result.add(improfile2platform(imProfile));
        }
        return result;
    }

    public static Map<String, Object> improfile2platform(IMProfile imProfile) {
        Map<String, Object> result = new HashMap<>();
        result.put("avatar", imProfile.getAvatar());
        result.put("id", imProfile.getId());
        result.put("name", imProfile.getName());
        return result;
    }


    public static IMGroupParam imGroupParamFromMap(Map<String,Object> params){
        IMGroupParam imGroupParam = new IMGroupParam();
        imGroupParam.name = MapUtil.getString(params, "name");
        imGroupParam.avatar = MapUtil.getString(params, "avatar");
        imGroupParam.type = MapUtil.getString(params, "type");
        imGroupParam.createMsg = MapUtil.getString(params,"createMsg");
        // Unchecked cast: the value must be a List of strings or absent, which gives null. Any
        // other object throws ClassCastException, here or later when the elements are read.
        imGroupParam.membersId = (List<String>) params.get("membersId");
        return imGroupParam;
    }

    //创建一个创建群聊的消息
    public static IMMessage createCreateGroupMessage(String createGroupMsg) {
        // Both builders share one layout. ext and desc hold the raw text, and data holds a JSON
        // object string with a type tag and the text. For example, createGroupTipMessage("x")
        // gives data with type "group_tip" and data "x".
        Map<String,Object> msgDataInfo = new HashMap<>();
        //扩展，描述都设置为创建群聊内容即可
        msgDataInfo.put("ext",createGroupMsg);
        msgDataInfo.put("desc",createGroupMsg);
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("type", IMCustomMessageType.CREATE_GROUP);
            dataJSON.put("data",createGroupMsg);
        } catch (JSONException e) {
            // On JSONException only the stack trace is printed, and the message is still built
            // from whatever dataJSON holds.
            e.printStackTrace();
        }
        msgDataInfo.put("data",dataJSON.toString());
        // Creation goes through the shared IMManager, so its backing IM decides how these params
        // become a Custom message.
        return IMManager.getInstance().createIMMessage(IMMessageType.Custom,msgDataInfo);
    }

    public static IMMessage createGroupTipMessage(String groupTipsMessage) {
        Map<String,Object> msgDataInfo = new HashMap<>();
        msgDataInfo.put("ext",groupTipsMessage);
        msgDataInfo.put("desc",groupTipsMessage);
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("type", IMCustomMessageType.GROUP_TIP);
            dataJSON.put("data",groupTipsMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgDataInfo.put("data",dataJSON.toString());
        return IMManager.getInstance().createIMMessage(IMMessageType.Custom,msgDataInfo);
    }

    public static Map<String, Object> chatInfo2platform(IMChatInfo imChatInfo) {
        Map<String, Object> imChatInfoMap = new HashMap<>();
        imChatInfoMap.put("id",imChatInfo.id);
        imChatInfoMap.put("name",imChatInfo.name);
        // The members list is stored as the same reference, not a copy, so later changes to it
        // show in the map.
        imChatInfoMap.put("members",imChatInfo.members);
        imChatInfoMap.put("createrId",imChatInfo.createrId);
        return imChatInfoMap;
    }
}
