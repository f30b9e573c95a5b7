// Stand-in for the Tencent IM SDK and its service: the service itself, in memory and shared by
// every login in this JVM (accounts, the session, each user's conversations and messages, kept
// images, profiles and groups). Callbacks are posted to the main looper, never run in the call.
// Error codes: 6017 refused login, 6200 network unreachable (only a test makes it so), 6014 not
// logged in, 10010 no such group, 10007 not allowed (not a member, not the owner, the owner
// quitting), 6004 an image that can't be read or kept.
// Sent images are kept under java.io.tmpdir/tim-stand-in-images, one file per uuid.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInService {
    public static final int ERR_LOGIN = 6017;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NO_GROUP = 10010;
    public static final int ERR_NOT_ALLOWED = 10007;
    public static final int ERR_FILE = 6004;
    public static final int ERR_UNREACHABLE = 6200;

    /** Only a test sets this: the service can't be reached, so each login fails. */
    public static boolean unreachable;

    static int appId;
    static String loginUser = "";
    static TIMUserConfig userConfig;
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final File IMAGES = new File(System.getProperty("java.io.tmpdir"), "tim-stand-in-images");
    private static long lastGroup;

    private static class Account {
        String nick = "", face = "";
        final List<TIMConversation> convs = new ArrayList<>();
        final List<TIMMessage> waiting = new ArrayList<>();
    }

    private static class Group {
        String id, name, face, owner;
        final List<String> members = new ArrayList<>();
    }

    private StandInService() {
    }

    // ---- callbacks, later on the main looper

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void ok(final TIMCallBack cb) {
        post(cb::onSuccess);
    }

    public static void fail(final TIMCallBack cb, final int code, final String desc) {
        post(() -> cb.onError(code, desc));
    }

    static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
        post(() -> cb.onSuccess(value));
    }

    static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        post(() -> cb.onError(code, desc));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account();
            accounts.put(id, a);
        }
        return a;
    }

    // ---- session

    static void login(final String id, String sig, final TIMCallBack cb) {
        if (unreachable) {
            fail(cb, ERR_UNREACHABLE, "network unreachable");
            return;
        }
        // Any non-empty userSig is accepted here, while the real IM service refuses a userSig that
        // doesn't verify against the app's key.
        if (appId <= 0 || TextUtils.isEmpty(id) || TextUtils.isEmpty(sig)) {
            fail(cb, ERR_LOGIN, "login refused: SDK not initialised, or empty identifier or userSig");
            return;
        }
        account(id);
        loginUser = id;
        post(() -> {
            cb.onSuccess();
            // What waited for this user arrives now, then the conversation list is to be re-read.
            if (!id.equals(loginUser))
                return;
            Account a = account(id);
            if (!a.waiting.isEmpty()) {
                List<TIMMessage> list = new ArrayList<>(a.waiting);
                a.waiting.clear();
                notifyNewMessages(list);
            }
            if (userConfig != null && userConfig.refreshListener != null)
                userConfig.refreshListener.onRefresh();
        });
    }

    static void logout(TIMCallBack cb) {
        loginUser = "";
        ok(cb);
    }

    private static void notifyNewMessages(List<TIMMessage> list) {
        for (TIMMessageListener l : new ArrayList<>(listeners))
            l.onNewMessages(list);
    }

    /** The message reaches the user's listeners now when they are logged in, else at next login. */
    private static void deliver(final String user, final TIMMessage m) {
        if (!user.equals(loginUser)) {
            account(user).waiting.add(m);
            return;
        }
        post(() -> {
            if (user.equals(loginUser))
                notifyNewMessages(Collections.singletonList(m));
            else
                account(user).waiting.add(m);
        });
    }

    // ---- conversations and messages

    /** The owner's conversation; it joins the owner's list once a message is stored in it. */
    static TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        if (owner.isEmpty())
            return new TIMConversation(owner, type, peer);
        Account a = account(owner);
        for (TIMConversation c : a.convs)
            if (c.type == type && c.peer.equals(peer))
                return c;
        TIMConversation c = new TIMConversation(owner, type, peer);
        a.convs.add(c);
        return c;
    }

    private static void store(String owner, TIMConversationType type, String peer, TIMMessage m, boolean unread) {
        TIMConversation c = conversation(owner, type, peer);
        m.conversation = c;
        c.msgs.remove(m);
        c.msgs.add(m);
        c.shown = true;
        if (unread)
            c.unread++;
    }

    static void send(TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        String me = conv.owner;
        int code = 0;
        List<String> to = Collections.singletonList(conv.peer);
        if (me.isEmpty() || !me.equals(loginUser)) {
            code = ERR_NOT_LOGGED_IN;
        } else if (conv.type != TIMConversationType.C2C) {
            Group g = groups.get(conv.peer);
            code = g == null ? ERR_NO_GROUP : g.members.contains(me) ? 0 : ERR_NOT_ALLOWED;
            if (g != null)
                to = new ArrayList<>(g.members);
        }
        for (int i = 0; code == 0 && i < msg.elems.size(); i++)
            if (msg.elems.get(i) instanceof TIMImageElem && !keepImage((TIMImageElem) msg.elems.get(i)))
                code = ERR_FILE;
        if (code != 0) {
            msg.status = TIMMessageStatus.SendFail;
            fail(cb, code, "send failed");
            return;
        }
        msg.sender = me;
        msg.time = now();
        msg.status = TIMMessageStatus.SendSucc;
        store(me, conv.type, conv.peer, msg, false);
        for (String user : to) {
            if (user.equals(me))
                continue;
            TIMMessage copy = msg.copy();
            store(user, conv.type, conv.type == TIMConversationType.C2C ? me : conv.peer, copy, true);
            deliver(user, copy);
        }
        ok(cb, msg);
    }

    /** Keeps a copy of the element's file in the service and gives the element its TIMImage. */
    private static boolean keepImage(TIMImageElem e) {
        if (!e.images.isEmpty())
            return true;
        if (e.path == null)
            return false;
        String uuid = UUID.randomUUID().toString();
        File kept = new File(IMAGES, uuid);
        try {
            IMAGES.mkdirs();
            Files.copy(new File(e.path).toPath(), kept.toPath());
        } catch (IOException ex) {
            return false;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(kept.getPath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            kept.delete();
            return false;
        }
        e.images.add(new TIMImage(uuid, kept, o.outWidth, o.outHeight));
        return true;
    }

    /** Newest first: the last count messages before last (the newest when last is null). */
    public static List<TIMMessage> messagesBefore(TIMConversation c, int count, TIMMessage last) {
        int end = last == null ? c.msgs.size() : c.msgs.indexOf(last);
        List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--)
            page.add(c.msgs.get(i));
        return page;
    }

    public static void getMessage(TIMConversation c, int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        ok(cb, messagesBefore(c, count, last));
    }

    public static long unread(TIMConversation c) {
        return c.unread;
    }

    public static void setRead(TIMConversation c, TIMCallBack cb) {
        c.unread = 0;
        ok(cb);
    }

    public static List<TIMConversation> conversationList() {
        List<TIMConversation> list = new ArrayList<>();
        if (!loginUser.isEmpty())
            for (TIMConversation c : account(loginUser).convs)
                if (c.shown)
                    list.add(c);
        return list;
    }

    public static boolean deleteConversation(TIMConversationType type, String peer, boolean messages) {
        if (loginUser.isEmpty())
            return false;
        TIMConversation c = conversation(loginUser, type, peer);
        c.shown = false;
        c.unread = 0;
        if (messages)
            c.msgs.clear();
        return true;
    }

    // ---- profiles

    static TIMUserProfile profile(String id) {
        Account a = accounts.get(id);
        return a == null ? new TIMUserProfile(id, "", "") : new TIMUserProfile(id, a.nick, a.face);
    }

    static void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (loginUser.isEmpty()) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : ids)
            if (accounts.containsKey(id))
                list.add(profile(id));
        ok(cb, list);
    }

    static void modifyProfile(String nick, String face, TIMCallBack cb) {
        if (loginUser.isEmpty()) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        Account a = account(loginUser);
        if (nick != null)
            a.nick = nick;
        if (face != null)
            a.face = face;
        ok(cb);
    }

    // ---- groups

    /** 0, or why the logged-in user can't act on the group (as its owner when owner is true). */
    private static int check(Group g, boolean owner) {
        if (loginUser.isEmpty())
            return ERR_NOT_LOGGED_IN;
        if (g == null)
            return ERR_NO_GROUP;
        return (owner ? g.owner.equals(loginUser) : g.members.contains(loginUser)) ? 0 : ERR_NOT_ALLOWED;
    }

    /** Puts a tips message into the group for every member and tells the logged-in one. */
    private static void tips(Group g, TIMGroupTipsType type, String op, List<String> users, List<TIMGroupTipsElemGroupInfo> infos) {
        final TIMGroupTipsElem elem = new TIMGroupTipsElem(g.id, type, op, users, infos);
        for (String user : g.members) {
            TIMMessage m = new TIMMessage();
            m.addElement(elem);
            m.sender = op;
            m.time = now();
            m.status = TIMMessageStatus.SendSucc;
            store(user, TIMConversationType.Group, g.id, m, !user.equals(op));
            deliver(user, m);
        }
        if (g.members.contains(loginUser) && userConfig != null && userConfig.groupEventListener != null) {
            final TIMGroupEventListener l = userConfig.groupEventListener;
            post(() -> l.onGroupTipsEvent(elem));
        }
    }

    static void createGroup(String name, String face, List<TIMGroupMemberInfo> members, TIMValueCallBack<String> cb) {
        if (loginUser.isEmpty()) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        Group g = new Group();
        g.id = "group" + (++lastGroup);
        g.name = name;
        g.face = face;
        g.owner = loginUser;
        g.members.add(loginUser);
        for (TIMGroupMemberInfo m : members) {
            if (!g.members.contains(m.getUser())) {
                g.members.add(m.getUser());
                account(m.getUser());
            }
        }
        groups.put(g.id, g);
        ok(cb, g.id);
    }

    static void quitGroup(String id, TIMCallBack cb) {
        Group g = groups.get(id);
        int code = check(g, false);
        if (code == 0 && g.owner.equals(loginUser))
            code = ERR_NOT_ALLOWED;
        if (code != 0) {
            fail(cb, code, "quit failed");
            return;
        }
        String me = loginUser;
        g.members.remove(me);
        tips(g, TIMGroupTipsType.Quit, me, Collections.singletonList(me), null);
        ok(cb);
    }

    static void deleteGroup(String id, TIMCallBack cb) {
        int code = check(groups.get(id), true);
        if (code != 0) {
            fail(cb, code, "delete failed");
            return;
        }
        // Removing a group here sends its members nothing. In the real SDK, members of a dismissed
        // group get a group system message of the delete-group type.
        groups.remove(id);
        ok(cb);
    }

    public static void getGroupDetailInfo(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        if (loginUser.isEmpty()) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupDetailInfo> list = new ArrayList<>();
        for (String id : ids) {
            Group g = groups.get(id);
            if (g != null)
                list.add(new TIMGroupDetailInfo(g.id, g.name, g.face, g.owner));
        }
        ok(cb, list);
    }

    public static void getGroupMembers(String id, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        Group g = groups.get(id);
        if (loginUser.isEmpty() || g == null) {
            fail(cb, loginUser.isEmpty() ? ERR_NOT_LOGGED_IN : ERR_NO_GROUP, "no members");
            return;
        }
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String user : g.members)
            list.add(new TIMGroupMemberInfo(user));
        ok(cb, list);
    }

    public static void modifyGroupName(String id, String name, TIMCallBack cb) {
        Group g = groups.get(id);
        int code = check(g, false);
        if (code != 0) {
            fail(cb, code, "modify failed");
            return;
        }
        g.name = name;
        tips(g, TIMGroupTipsType.ModifyGroupInfo, loginUser, new ArrayList<String>(),
                Collections.singletonList(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyName, name)));
        ok(cb);
    }

    /** Result per user: 1 joined, 2 already a member. */
    public static void inviteGroupMember(String id, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        Group g = groups.get(id);
        int code = check(g, false);
        if (code != 0) {
            fail(cb, code, "invite failed");
            return;
        }
        List<TIMGroupMemberResult> results = new ArrayList<>();
        List<String> joined = new ArrayList<>();
        for (String user : users) {
            boolean member = g.members.contains(user);
            if (!member) {
                g.members.add(user);
                account(user);
                joined.add(user);
            }
            results.add(new TIMGroupMemberResult(user, member ? 2 : 1));
        }
        if (!joined.isEmpty())
            tips(g, TIMGroupTipsType.Join, loginUser, joined, null);
        ok(cb, results);
    }

    /** Owner only. Result per user: 1 removed, 0 not a member (or the owner). */
    public static void deleteGroupMember(String id, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        Group g = groups.get(id);
        int code = check(g, true);
        if (code != 0) {
            fail(cb, code, "delete member failed");
            return;
        }
        List<TIMGroupMemberResult> results = new ArrayList<>();
        List<String> kicked = new ArrayList<>();
        for (String user : users) {
            boolean remove = g.members.contains(user) && !user.equals(g.owner);
            if (remove) {
                g.members.remove(user);
                kicked.add(user);
            }
            results.add(new TIMGroupMemberResult(user, remove ? 1 : 0));
        }
        if (!kicked.isEmpty())
            tips(g, TIMGroupTipsType.Kick, loginUser, kicked, null);
        for (String user : kicked) {
            TIMMessage m = new TIMMessage();
            m.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE, g.id));
            m.sender = loginUser;
            m.time = now();
            m.status = TIMMessageStatus.SendSucc;
            store(user, TIMConversationType.System, "", m, true);
            deliver(user, m);
        }
        ok(cb, results);
    }
}
