/*
 * Holds a process-wide, in-memory cache of message lists per conversation in one static HashMap
 * that every method reads or changes. putCM loads or appends a batch, addIMMessage inserts or
 * replaces one message by id, the find methods read it, and remove and clear drop entries. Direct
 * lookups rely on IMConversation's equals and hashCode, while lookups by peer and type scan the
 * keys.
 */
package com.selbelia.util;

import com.im.model.IMConversation;
import com.im.model.IMConversationType;
import com.im.model.IMMessage;
import com.selbelia.IMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMCMUtil {
    private static Map<IMConversation, List<IMMessage>> conversationListMap = new HashMap<>();

    /**
     * When the conversation is new, the given list itself becomes the cached list, so later puts
     * clear or extend the caller's object; isPushList true appends, false replaces the contents,
     * and null counts as empty.
     */
    public static void putCM(IMConversation conversation, List<IMMessage> msgs, boolean isPushList) {
        if (msgs == null) {
            msgs = new ArrayList<>();
        }
        if (conversationListMap.containsKey(conversation)) {
            if (!isPushList)
                conversationListMap.get(conversation).clear();
            conversationListMap.get(conversation).addAll(msgs);
        } else {
            conversationListMap.put(conversation, msgs);
        }
    }

    public static void addIMMessage(IMConversation conversation, IMMessage imMessage) {
        if (conversationListMap.containsKey(conversation)) {
            List<IMMessage> list = conversationListMap.get(conversation);
            for (IMMessage message : list) {
                // A message with the same id is swapped in place, e.g. [a, b, c] with a new b
                // gives [a, b', c]; returning at once keeps the loop from touching the changed
                // list.
                if (message.getMsgId().equals(imMessage.getMsgId())) {
                    int index = list.indexOf(message);
                    list.remove(index);
                    list.add(index, imMessage);
                    return;
                }
            }
            conversationListMap.get(conversation).add(imMessage);
        } else {
            conversationListMap.put(conversation, new ArrayList<IMMessage>() {{
                add(imMessage);
            }});
        }
    }

    public static IMConversation findConversation(String peer, IMConversationType type) {
        IMConversation target = null;
        for (IMConversation conversation : conversationListMap.keySet()) {
            if (conversation.getPeer().equals(peer) && conversation.getType() == type) {
                target = conversation;
                break;
            }
        }
        // Falls back to IMManager when no cached key matches; the result is not added to the
        // cache.
        if (target == null) {
            target = IMManager.getInstance().getIMConversation(peer, type);
        }
        return target;
    }

    public static IMMessage findIMMessage(IMConversation conversation, String msgId) {
        if (conversationListMap.containsKey(conversation)) {
            List<IMMessage> list = conversationListMap.get(conversation);
            for (IMMessage message : list) {
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    public static void remove(String peer, IMConversationType type) {
        IMConversation target = null;
        for (IMConversation conversation : conversationListMap.keySet()) {
            if (conversation.getPeer().equals(peer) && conversation.getType() == type) {
                target = conversation;
                break;
            }
        }
        if (target != null) {
            conversationListMap.remove(target);
        }
    }

    public static void clear() {
        conversationListMap.clear();
    }
}
