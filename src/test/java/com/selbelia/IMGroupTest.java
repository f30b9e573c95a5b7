/*
 * Exercises the IM plugin's group methods: creating, reading info, renaming, inviting and removing
 * members, quitting and deleting. Replies are checked along with the events that reach the acting
 * user and, after switching logins, the other members. Group tips name a user only when that
 * user's profile is kept in the reading user's database, so several scenarios call groupChatInfo
 * or rename first to store profiles. Helpers rename a user, create a group with a fixed name and
 * avatar, and collect tips, profiles and conversation peers from the recorded events.
 */
package com.selbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbedor.gongke.AppHarness;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IMGroupTest extends AppHarness {

    /**
     * The message that comes with code 10007 when a group operation is refused.
     */
    private static final String FAILED = "操作失败,请重试";

    @Test
    public void createGroupSendsCreateMessageIntoIt() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        Map<String, Object> reply = (Map<String, Object>) im("createGroup", "groupParam", map("name", "Team",
                "type", "Private", "avatar", "", "createMsg", "Team created", "membersId", Arrays.asList(bob)));
        // On success the reply's data is the new group's id.
        assertEquals(0, reply.get("code"));
        String groupId = (String) reply.get("data");
        logout();
        login(bob);
        Map<String, Object> created = (Map<String, Object>) last("IMMessage", "newMessage").get("data");
        assertEquals(groupId, created.get("peer"));
        // The create message reaches members as a new message in the group, its extra tagged
        // create_group.
        assertEquals(map("type", "create_group", "data", "Team created"), created.get("extra"));
    }

    @Test
    public void groupChatInfoRepliesThenSendsProfilesAndChatInfo() {
        String alice = user("alice"), bob = user("bob");
        rename(bob, "Bob");
        login(alice);
        String groupId = createGroup(bob);
        // Cleared so profiles() sees only what groupChatInfo sends.
        events.clear();
        Map<String, Object> info = map("id", groupId, "name", "Team", "members", Arrays.asList(alice, bob),
                "createrId", alice);
        // The reply carries the group's id, name, member ids and creator id.
        assertEquals(map("code", 0, "data", info), im("groupChatInfo", "groupId", groupId));
        // Member profiles follow as IMProfile events; Bob's carries the name and avatar set by
        // rename.
        assertTrue(profiles().contains(map("id", bob, "name", "Bob", "avatar", "http://img/" + bob)));
        // The same info is sent again under the key chaInfo.
        assertEquals(map("chaInfo", info), last("IMChatInfo", null));
        // An unknown group gives code 101 instead of info.
        assertEquals(map("code", 101, "msg", "获取群信息失败,请退出重试"), im("groupChatInfo", "groupId", "nogroup"));
    }

    @Test
    public void editGroupNameRenamesAndTipsReachMembers() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        im("modifySelfProfile", "name", "Alice", "avatar", "");
        String groupId = createGroup(bob);
        // The members' profiles are kept in alice's database, so her tips name them.
        im("groupChatInfo", "groupId", groupId);
        events.clear();
        assertEquals(map("code", 0, "data", true), im("editGroupName", "groupId", groupId, "groupName", "New"));
        // Renaming also sends the group's own profile with the new name; the avatar stays the one
        // createGroup set.
        assertTrue(profiles().contains(map("id", groupId, "name", "New", "avatar", "http://img/team")));
        // Alice's tip starts with her kept name.
        assertEquals(Arrays.asList("Alice修改群名称为“New”"), tips(groupId));
        logout();
        events.clear();
        login(bob);
        // Bob's own database does not know Alice yet.
        assertEquals(Arrays.asList("修改群名称为“New”"), tips(groupId));
    }

    @Test
    public void inviteAndDeleteMembersGivePerUserResultsTipsAndKick() {
        String alice = user("alice"), bob = user("bob");
        rename(bob, "Bob");
        login(alice);
        im("modifySelfProfile", "name", "Alice", "avatar", "");
        String groupId = createGroup();
        // Alice's profile is kept in her database; the invite keeps Bob's.
        im("groupChatInfo", "groupId", groupId);
        // The reply maps each invited id to its own result code, as a long.
        assertEquals(map("code", 0, "data", map(bob, 1L, alice, 2L)),
                im("inviteGroupMember", "groupId", groupId, "members", Arrays.asList(bob, alice)));
        assertEquals(map("code", 0, "data", map(bob, 1L)),
                im("deleteGroupMember", "groupId", groupId, "members", Arrays.asList(bob)));
        // Both tips name Bob and Alice from the profiles kept in Alice's database, in the order
        // the operations ran.
        assertEquals(Arrays.asList("Alice邀请Bob加入了群聊", "Alice将Bob踢出群聊"), tips(groupId));
        logout();
        login(bob);
        // The removed member gets a system message with subType kick.
        assertEquals(map("groupId", groupId, "subType", "kick"),
                ((Map<String, Object>) last("IMMessage", "newSystemMessage").get("data")).get("extra"));
    }

    @Test
    public void quitAndDeleteGroupDropConversationAndCache() {
        String alice = user("alice"), bob = user("bob");
        login(alice);
        String groupId = createGroup(bob);
        // Alice created the group, and her quit is refused.
        assertEquals(map("code", 10007, "msg", FAILED), im("quitGroup", "groupId", groupId));
        logout();
        login(bob);
        // Without a msgId the newest page comes back, so index 0 is the newest message.
        Map<String, Object> page = (Map<String, Object>) im("getMessages", "messageInfo", map("peer", groupId, "cType", "GROUP"));
        Object msgId = ((List<Map<String, Object>>) page.get("data")).get(0).get("msgId");
        // Success here carries the string "true", not a boolean.
        assertEquals(map("code", 0, "data", "true"), im("quitGroup", "groupId", groupId));
        assertFalse(peers().contains(groupId));
        // Quitting drops the cached messages, so paging from a message Bob had gives -1.
        assertEquals(-1, ((Map<String, Object>) im("getMessages", "messageInfo",
                map("peer", groupId, "cType", "GROUP", "msgId", msgId))).get("code"));
        // Bob's delete is refused with the same failure.
        assertEquals(map("code", 10007, "msg", FAILED), im("deleteGroup", "groupId", groupId));
        logout();
        login(alice);
        // Bob quitting left the group in Alice's list; her delete then removes it.
        assertTrue(peers().contains(groupId));
        assertEquals(map("code", 0, "data", "true"), im("deleteGroup", "groupId", groupId));
        assertFalse(peers().contains(groupId));
    }

    @Test
    public void tipsNameOnlyUsersWhoseProfilesAreKept() {
        String alice = user("alice"), bob = user("bob"), carol = user("carol"), dave = user("dave");
        rename(carol, "Carol");
        login(alice);
        String groupId = createGroup(bob, carol);
        im("groupChatInfo", "groupId", groupId);
        im("inviteGroupMember", "groupId", groupId, "members", Arrays.asList(dave));
        im("deleteGroupMember", "groupId", groupId, "members", Arrays.asList(dave));
        logout();
        login(carol);
        assertEquals(map("code", 0, "data", "true"), im("quitGroup", "groupId", groupId));
        logout();
        events.clear();
        login(alice);
        // Alice's own invite and remove came before she logged out, so after the clear only
        // Carol's quit tip arrives, named from the profile groupChatInfo kept.
        assertEquals(Arrays.asList("Carol退出群聊"), tips(groupId));
        logout();
        events.clear();
        // Bob's database knows nobody: each tip falls back to its generic text.
        login(bob);
        // Bob gets the invite, remove and quit tips in order, each with no name.
        assertEquals(Arrays.asList("新增群成员", "移除群成员", "群成员退出"), tips(groupId));
    }

    /** Cancelling the event stream removes its group listener, so a new stream gets each change once. */
    @Test
    public void groupChangeAfterListeningAgainGivesOneChatInfo() {
        login(user("alice"));
        String groupId = createGroup(user("bob"));
        // Drops the stream and its group listener before opening a new stream.
        dart.cancel(IM_EVENTS, null);
        listenIM();
        events.clear();
        im("editGroupName", "groupId", groupId, "groupName", "New");
        // More than one would mean the old listener still fires.
        assertEquals(1, events("IMChatInfo", null).size());
    }

    private void rename(String userId, String name) {
        // Logs in as the user so the profile change is their own, then logs out to leave no
        // session.
        login(userId);
        im("modifySelfProfile", "name", name, "avatar", "http://img/" + userId);
        logout();
    }

    private String createGroup(String... members) {
        Map<String, Object> reply = (Map<String, Object>) im("createGroup", "groupParam", map("name", "Team",
                "type", "Private", "avatar", "http://img/team", "createMsg", "Team created",
                "membersId", Arrays.asList(members)));
        // The group id, or null if creation failed.
        return (String) reply.get("data");
    }

    /** The texts of the group's tips that reached the user. */
    private List<Object> tips(String groupId) {
        List<Object> texts = new ArrayList<>();
        for (Map<String, Object> event : events("IMMessage", "newMessage")) {
            Map<String, Object> message = (Map<String, Object>) event.get("data");
            // Only GroupTips messages of this group count; other messages and groups are skipped.
            if ("GroupTips".equals(message.get("msgType")) && groupId.equals(message.get("peer"))) {
                texts.add(((Map<String, Object>) message.get("extra")).get("text"));
            }
        }
        return texts;
    }

    /** Every profile sent in IMProfile events. */
    private List<Object> profiles() {
        List<Object> profiles = new ArrayList<>();
        for (Map<String, Object> event : events("IMProfile", null)) {
            profiles.addAll((List<?>) event.get("profiles"));
        }
        return profiles;
    }

    /** The peers in the last conversation list. */
    private List<Object> peers() {
        List<Object> peers = new ArrayList<>();
        for (Map<String, Object> conversation : (List<Map<String, Object>>) last("IMConversation", null).get("conversations")) {
            peers.add(conversation.get("peer"));
        }
        return peers;
    }
}
