/*
 * Tests message notifications from the IM plugin. A message that arrives while the host activity
 * is in the background posts a notification naming the sender; tapping it starts MainActivity and
 * sends IMNotificationClick. No notification appears with the host on top, and the on/off setting
 * is kept in shared preferences and read again at app start. Each test turns sound off first, then
 * has Alice send while Bob is logged out, so the message arrives at Bob's login.
 */
package com.selbelia.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solbedor.gongke.AppHarness;
import com.solbedor.gongke.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IMNotifierTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * User ids are made once per test instance, so each test has its own pair.
     */
    private final String alice = user("alice"), bob = user("bob");

    /** No ringtone exists here, and IMNotifier plays the sound alert without checking for one. */
    @Before
    public void soundOff() {
        im("messateNotifySet", "notify", true, "sound", false, "vibration", true);
    }

    private void send(String peer, String cType, String text) {
        im("sendMessage", "messageInfo", map("peer", peer, "cType", cType, "msgType", "Text",
                "extra", map("text", text)));
    }

    /** Alice, named "Alice", sends bob a message while he is logged out. */
    private void aliceSendsBob(String text) {
        login(alice);
        im("modifySelfProfile", "name", "Alice", "avatar", "");
        send(bob, "C2C", text);
        logout();
    }

    /** The activity stops, and Foreground's check 500 ms later finds the app in the background. */
    private void toBackground() {
        // Pausing and stopping the activity comes before idling, so the background check finds it
        // stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static String text(Notification n, String key) {
        // A missing extra gives the text "null".
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void backgroundMessageNotifiesAndTapOpensTheChat() throws Exception {
        aliceSendsBob("hello");
        toBackground();
        login(bob);
        // A single notification, titled with Alice's kept name and showing the message text.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Alice", text(n, Notification.EXTRA_TITLE));
        assertEquals("hello", text(n, Notification.EXTRA_TEXT));

        n.contentIntent.send();
        settle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The click event carries the message's peer, type, msgType and extra.
        assertEquals(map("peer", alice, "type", "C2C", "msgType", "Text", "extra", map("text", "hello")),
                last("IMNotificationClick", null));
        controller.start().resume();
        // Bringing the host back on top clears the notifications.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void groupNotificationNamesTheSenderAndSkipsTipsAndOwnMessages() {
        login(alice);
        im("modifySelfProfile", "name", "Alice", "avatar", "");
        Map<String, Object> created = (Map<String, Object>) im("createGroup", "groupParam", map("name", "Team",
                "type", "Public", "avatar", "", "createMsg", "Alice建群", "membersId", Collections.singletonList(bob)));
        String group = (String) created.get("data");
        send(group, "GROUP", "hi");
        // The rename's group tips wait for bob after the message.
        im("editGroupName", "groupId", group, "groupName", "Team 2");
        logout();
        toBackground();
        login(bob);
        send(alice, "C2C", "mine"); // announced as a new message too
        // Exactly one notification stands; the rename tips and Bob's own message add none.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // Bob has no profile of the group yet.
        assertEquals("群聊", text(n, Notification.EXTRA_TITLE));
        // In a group the text is the sender's name, a colon, then the message.
        assertEquals("Alice:hi", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationWithTheHostOnTop() {
        aliceSendsBob("hello");
        login(bob);
        // The activity was never sent to the background, so Bob's login posts nothing.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notifySettingIsKeptAndReadAtStart() {
        SharedPreferences prefs = app.getSharedPreferences("message_notify_set", Context.MODE_PRIVATE);
        // commit writes at once, so the onCreate below reads notify as false.
        prefs.edit().putBoolean("notify", false).commit();
        app.onCreate(); // the next start of the app
        aliceSendsBob("one");
        toBackground();
        login(bob);
        assertTrue(notifications().isEmpty());

        logout();
        im("messateNotifySet", "notify", true, "sound", false, "vibration", false);
        // The call stores the three switches as booleans in this preferences file.
        assertEquals(map("notify", true, "sound", false, "vibration", false), prefs.getAll());
        aliceSendsBob("two");
        login(bob);
        // The activity is still in the background from before, so with notify back on the message
        // notifies.
        assertEquals(1, notifications().size());
    }
}
