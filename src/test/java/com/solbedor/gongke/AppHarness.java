package com.solbedor.gongke;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the app as Android does (MyApplication from the manifest, Picasso's provider, then
 * MainActivity) and plays the Dart side through the Flutter stand-in's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    public static final String IM = "com.im/flutter_to_native";
    public static final String IM_EVENTS = "com.im/native_to_flutter";
    private static final AtomicInteger USERS = new AtomicInteger();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected BinaryMessenger dart;
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void startApp() {
        // Robolectric does not start content providers by itself, so Picasso's provider runs here,
        // before the activity that may load pictures.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solbedor.gongke.com.squareup.picasso");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Calls through dart act as Dart's side of every channel the app registers.
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void stopApp() {
        dart.cancel(IM_EVENTS, null);
        // The IM service outlives the test, so logging out keeps the next test from starting
        // inside this user's session.
        dart.callNative(IM, "logout", null, new Reply());
        // Lets logout's callback run while the activity is still alive.
        settle();
        controller.pause().stop().destroy();
    }

    /** A user id that no other test uses, since the IM service lives as long as the JVM. */
    protected static String user(String name) {
        return name + USERS.incrementAndGet();
    }

    /** Lets the main looper and the background work that posts to it run out. */
    protected static void settle() {
        // About 300 ms in all: a single idle would miss work that background threads post after it
        // ran.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs what the last sleep let in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** settle(), with the clock moved on too: Picasso and Glide hand results over with a delay. */
    protected static void settleDelayed() {
        // Ten rounds of 100 ms move the clock a second in all, which covers delayed posts up to
        // that long.
        for (int i = 0; i < 10; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Writes a real PNG picture of that size into the app's cache and gives its path. */
    protected String png(String name, int width, int height) {
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 picture; PNG is lossless, so the quality of 100 is ignored.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getPath();
    }

    protected Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        dart.callNative(channel, method, args, reply);
        // Replies posted to the main looper arrive before this returns; a reply given later, as
        // the crop screen's, still finds the same object.
        settle();
        return reply;
    }

    protected Object im(String method, Object... keyValues) {
        // Only the success value is returned; an error reply gives null here, and its code is
        // dropped.
        return call(IM, method, map(keyValues)).value;
    }

    protected void listenIM() {
        dart.listen(IM_EVENTS, null, new Sink(events));
    }

    /** Logs the user in with the plugin's own call and listens to the IM events. */
    protected void login(String userId) {
        // Listening goes first so events raised during login are caught.
        listenIM();
        // The userSig is built from the id, so it is never empty.
        im("login", "sdkAppId", 1400000001, "userId", userId, "userSig", "sig-" + userId);
    }

    protected void logout() {
        im("logout");
        dart.cancel(IM_EVENTS, null);
    }

    /** The data of every IM event with that name (and, for IMMessage and IMUserStatus, subname). */
    protected List<Map<String, Object>> events(String name, String subName) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object item : events) {
            // Each event is a map with name and data, and data is a map too; anything else throws
            // here.
            Map<String, Object> event = (Map<String, Object>) item;
            if (!name.equals(event.get("name"))) {
                continue;
            }
            Map<String, Object> data = (Map<String, Object>) event.get("data");
            // A null subName matches every event of that name.
            if (subName == null || subName.equals(data.get("name"))) {
                found.add(data);
            }
        }
        return found;
    }

    protected Map<String, Object> last(String name, String subName) {
        List<Map<String, Object>> found = events(name, subName);
        // Null when no event matched.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // keyValues must alternate key and value: an odd count throws on the last key, a
        // non-String key throws, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** What Dart receives as a method call's reply. */
    public static class Reply implements MethodChannel.Result {
        public Object value;
        public String errorCode;
        public boolean notImplemented;
        /**
         * Counts every answer, so 0 means no answer yet even when a success carried null, and 2
         * shows a double reply.
         */
        public int replies;

        @Override
        public void success(Object result) {
            value = result;
            replies++;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            replies++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replies++;
        }
    }

    /** What Dart receives on an event channel. */
    public static class Sink implements EventChannel.EventSink {
        private final List<Object> events;

        public Sink(List<Object> events) {
            this.events = events;
        }

        @Override
        public void success(Object event) {
            events.add(event);
        }
    }
}
