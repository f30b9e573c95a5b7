/*
 * Tests how the IM plugin keeps and refreshes user profiles. A changed profile is announced as an
 * IMProfile event; profiles are kept per logged-in user and are not fetched again within five
 * minutes, so one user can still see an old name while another sees the new one. Helpers rename a
 * user, send a text, and find a peer's name in the last conversation list.
 */
package com.selbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbedor.gongke.AppHarness;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IMProfileTest extends AppHarness {

    @Test
    public void modifiedProfileIsAnnounced() {
        String alice = user("alice");
        login(alice);
        im("modifySelfProfile", "name", "Alice", "avatar", "http://img/alice");
        // The call replies true; the profile itself comes as the IMProfile event.
        assertEquals(true, im("imProfile", "id", alice, "isC2C", true));
        assertEquals(map("profiles", Arrays.asList(map("id", alice, "name", "Alice", "avatar", "http://img/alice"))),
                last("IMProfile", null));
    }

    /** Each user's profiles are kept in their own database, and refetched at most every five minutes. */
    @Test
    public void profilesAreKeptPerUserAndNotRefetchedWithinFiveMinutes() {
        String alice = user("alice"), bob = user("bob"), carol = user("carol");
        rename(bob, "Bob");
        login(alice);
        sendText(bob);
        // The refresh fetches Bob's profile into Alice's database, giving his conversation his
        // name.
        im("refreshIMConversation");
        assertEquals("Bob", name(bob));
        logout();
        rename(bob, "Bobby");
        events.clear();
        login(alice);
        // Alice still sees the name kept at her last fetch, and no IMProfile event is sent.
        assertEquals("Bob", name(bob));
        assertTrue(events("IMProfile", null).isEmpty());
        logout();
        login(carol);
        sendText(bob);
        im("refreshIMConversation");
        // Carol has no kept profile of Bob, so she fetches the new name.
        assertEquals("Bobby", name(bob));
    }

    private void rename(String userId, String name) {
        login(userId);
        im("modifySelfProfile", "name", name, "avatar", "http://img/" + userId);
        logout();
    }

    private void sendText(String peer) {
        im("sendMessage", "messageInfo", map("peer", peer, "cType", "C2C", "msgType", "Text",
                "extra", map("text", "hi")));
    }

    /** The name of the peer's conversation in the last conversation list. */
    private Object name(String peer) {
        for (Map<String, Object> conversation : (List<Map<String, Object>>) last("IMConversation", null).get("conversations")) {
            if (peer.equals(conversation.get("peer"))) {
                return conversation.get("name");
            }
        }
        return null;
    }
}
