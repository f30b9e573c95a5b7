/*
 * Drives the IM plugin's chat methods through the harness's im helper and checks the events it
 * streams back: login status, message announcements and updates, conversation lists with unread
 * counts, and paged history. Scenarios log users in and out in turn, because a message sent to a
 * user arrives as a new message when that user next logs in. Helpers send a text message, fetch a
 * page of messages, and refresh the conversation list, reading the last IMConversation event it
 * produces.
 */
package com.selbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbedor.gongke.AppHarness;
import com.tencent.imsdk.StandInService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IMChatTest extends AppHarness {

    @Test
    public void loginAnnouncesSuccess() {
        login(user("alice"));
        assertNotNull(last("IMUserStatus", "LoginSuccess"));
    }

    @Test
    public void refusedLoginAnnouncesLoginError() {
        listenIM();
        // An empty userSig is refused; the refusal shows up as a LoginError status event carrying
        // code 6017.
        im("login", "sdkAppId", 1400000001, "userId", user("alice"), "userSig", "");
        Map<String, Object> status = last("IMUserStatus", null);
        assertEquals("LoginError", status.get("name"));
        assertEquals(6017, ((Map<String, Object>) status.get("data")).get("code"));
    }

    @Test
    public void unreachableLoginIsRetriedAfterADelay() {
        // The flag is static, so it is cleared in finally; left set, it would break every later
        // login in the run.
        StandInService.unreachable = true;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            listenIM();
            // Called without the im helper, so the test runs the main looper itself and can see it
            // go idle while the retry waits.
            dart.callNative(IM, "login", map("sdkAppId", 1400000001, "userId", user("alice"), "userSig", "sig"), new Reply());
            // A failed login waits before it tries again, so the looper runs dry.
            for (int i = 0; i < 100 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            assertTrue(main.isIdle());
            StandInService.unreachable = false;
            // Five seconds of looper time covers the retry delay, so the delayed login runs
            // against the now reachable service.
            main.idleFor(Duration.ofSeconds(5));
            settle();
        } finally {
            StandInService.unreachable = false;
        }
        assertNotNull(last("IMUserStatus", "LoginSuccess"));
    }

    @Test
    public void logoutEndsTheSession() {
        login(user("alice"));
        send(user("bob"), "C2C", "hello");
        assertEquals(1, conversations().size());
        // Logout replies true; afterwards a refresh lists no conversations.
        assertEquals(true, im("logout"));
        assertEquals(Collections.emptyList(), conversations());
    }

    @Test
    public void sentMessageReachesOtherUserAtLogin() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        send(bob, "C2C", "hello");
        Map<String, Object> announced = data(last("IMMessage", "newMessage"));
        Map<String, Object> updated = data(last("IMMessage", "updateMessage"));
        // Sending first announces the message with status Sending, then an updateMessage with the
        // same msgId carries SendSucc.
        assertEquals("Sending", announced.get("status"));
        assertEquals(announced.get("msgId"), updated.get("msgId"));
        assertEquals("SendSucc", updated.get("status"));
        logout();
        // Cleared so the count below sees only what Bob's login delivers.
        events.clear();
        login(bob);
        List<Map<String, Object>> received = events("IMMessage", "newMessage");
        assertEquals(1, received.size());
        assertEquals(alice, data(received.get(0)).get("senderId"));
        // The extra map holds exactly the text that was sent.
        assertEquals(map("text", "hello"), data(received.get(0)).get("extra"));
    }

    @Test
    public void refreshListsConversationsWithSummaryAndUnread() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        send(bob, "C2C", "hello");
        logout();
        login(bob);
        Map<String, Object> conversation = conversations().get(0);
        assertEquals(alice, conversation.get("peer"));
        assertEquals(alice, conversation.get("name"));
        assertEquals("hello", conversation.get("msg"));
        // Unread counts arrive as longs, so 1L rather than 1 is compared.
        assertEquals(1L, conversation.get("unReadNum"));
        assertFalse(((String) conversation.get("showTime")).isEmpty());
        // The total sums every conversation's unread count: one conversation with one unread gives
        // 1.
        assertEquals(1L, last("IMConversation", null).get("totalUnReadNum"));
    }

    @Test
    public void conversationsComeNewestFirstWithUnreadAndSenderPrefixes() throws InterruptedException {
        String alice = user("alice"), bob = user("bob"), carol = user("carol");
        login(bob);
        send(alice, "C2C", "hi");
        logout();
        Thread.sleep(1000); // the service stamps whole seconds
        login(carol);
        Map<String, Object> created = (Map<String, Object>) im("createGroup", "groupParam", map("name", "team",
                "type", "Private", "avatar", "", "createMsg", "created", "membersId", Arrays.asList(alice)));
        String group = (String) created.get("data");
        send(group, "GROUP", "welcome");
        logout();
        login(alice);
        List<Map<String, Object>> list = conversations();
        // The group conversation comes first because its last message is at least a second newer
        // than Bob's.
        assertEquals(Arrays.asList(group, bob), Arrays.asList(list.get(0).get("peer"), list.get(1).get("peer")));
        // A group summary carries its unread count and the sender's id before the text: the create
        // message plus "welcome" make 2, and Carol has no name set. The C2C summary is the bare
        // text.
        assertEquals("[2条]" + carol + ": welcome", list.get(0).get("msg"));
        assertEquals("hi", list.get(1).get("msg"));
    }

    @Test
    public void getMessagesGivesNewestPageAndMarksRead() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        send(bob, "C2C", "one");
        send(bob, "C2C", "two");
        logout();
        login(bob);
        // No msgId gives the newest messages first.
        assertEquals(Arrays.asList("two", "one"), texts(messages(alice, null)));
        // Fetching the page marks the conversation read.
        assertEquals(0L, conversations().get(0).get("unReadNum"));
    }

    @Test
    public void pagesBackOnlyBeforeACachedMessage() {
        String bob = user("bob");
        login(user("alice"));
        for (int i = 1; i <= 12; i++) {
            send(bob, "C2C", "m" + i);
        }
        Map<String, Object> newest = messages(bob, null);
        // A page holds ten messages, newest first, so m1 and m2 are left out.
        assertEquals(Arrays.asList("m12", "m11", "m10", "m9", "m8", "m7", "m6", "m5", "m4", "m3"), texts(newest));
        // Index 9 is m3, the oldest message on the first page.
        String oldestShown = (String) ((List<Map<String, Object>>) newest.get("data")).get(9).get("msgId");
        // Passing a msgId gives the messages older than it.
        assertEquals(Arrays.asList("m2", "m1"), texts(messages(bob, oldestShown)));
        // A msgId not in the cache gives code -1 with this message instead of a page.
        assertEquals(map("code", -1, "msg", "没有更多消息"), messages(bob, "not-cached"));
    }

    @Test
    public void setReadMessageClearsUnread() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        send(bob, "C2C", "one");
        send(bob, "C2C", "two");
        logout();
        login(bob);
        assertEquals(2L, conversations().get(0).get("unReadNum"));
        // Clearing unread for a peer also sends a fresh IMConversation event with the new total.
        im("setReadMessage", "peer", alice, "type", "C2C");
        assertEquals(0L, last("IMConversation", null).get("totalUnReadNum"));
        assertEquals(0L, conversations().get(0).get("unReadNum"));
    }

    @Test
    public void deleteConversationKeepsMessagesUnlessAskedToDropThem() {
        String bob = user("bob"), carol = user("carol");
        login(user("alice"));
        send(bob, "C2C", "to bob");
        send(carol, "C2C", "to carol");
        // deleteConversation drops only the conversation; the second call also drops Carol's local
        // messages, as the histories below show.
        im("deleteConversation", "peer", bob, "type", "C2C");
        im("deleteConversationAndLocalMsgs", "peer", carol, "type", "C2C");
        assertEquals(Collections.emptyList(), conversations());
        assertEquals(Arrays.asList("to bob"), texts(messages(bob, null)));
        assertEquals(Collections.emptyList(), texts(messages(carol, null)));
    }

    private void send(String peer, String type, String text) {
        im("sendMessage", "messageInfo", map("peer", peer, "cType", type, "msgType", "Text",
                "extra", map("text", text)));
    }

    private Map<String, Object> messages(String peer, String msgId) {
        // Always asks for a C2C conversation.
        return (Map<String, Object>) im("getMessages", "messageInfo", map("peer", peer, "cType", "C2C", "msgId", msgId));
    }

    private List<Map<String, Object>> conversations() {
        // The refresh answers by event, so the list is read from the newest IMConversation event.
        im("refreshIMConversation");
        return (List<Map<String, Object>>) last("IMConversation", null).get("conversations");
    }

    /**
     * Reads extra.text of each message in the order of the reply's data list.
     */
    private static List<Object> texts(Map<String, Object> reply) {
        List<Object> texts = new ArrayList<>();
        for (Map<String, Object> message : (List<Map<String, Object>>) reply.get("data")) {
            texts.add(((Map<String, Object>) message.get("extra")).get("text"));
        }
        return texts;
    }

    private static Map<String, Object> data(Map<String, Object> event) {
        return (Map<String, Object>) event.get("data");
    }
}
