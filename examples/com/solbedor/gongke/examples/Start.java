// The start example: Android's and Flutter's part around the app, under Robolectric and the
// Flutter stand-in. Android starts MyApplication, Picasso's provider and MainActivity; then the
// Dart side is played from standard input, one command a line (see README.md). Every reply,
// event, Dart-side call, started or finished activity or service, notification and toast is
// printed as a line.
package com.solbedor.gongke.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbedor.gongke.MainActivity;
import com.squareup.picasso.PicassoProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Object> answers = new HashMap<>();
    private Map<Integer, Notification> shown = new LinkedHashMap<>();
    private boolean away;
    private int toasts;

    @Test
    public void start() throws Exception {
        // Android creates the manifest's providers after the Application; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solbedor.gongke.com.squareup.picasso");
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line.split("\\s+", 4));
            } catch (Exception e) {
                System.out.println("failed " + e);
            }
            settle();
        }
    }

    private void command(String[] w) throws Exception {
        FlutterActivity flutter = flutter();
        BinaryMessenger dart = flutter.getFlutterEngine().getDartExecutor();
        switch (w[0]) {
            case "call":
                dart.callNative(w[1], w[2], value(w, 3), reply(w[2]));
                break;
            case "listen":
                dart.listen(w[1], null, sink(w[1]));
                break;
            case "cancel":
                dart.cancel(w[1], null);
                break;
            case "answer":
                answers.put(w[1] + " " + w[2], value(w, 3));
                dart.setDartHandler(w[1], dartSide(w[1]));
                break;
            case "view":
                PlatformView view = flutter.getFlutterEngine().getPlatformViewRegistry()
                        .createView(flutter, w[1], Integer.parseInt(w[2]), value(w, 3));
                System.out.println("view " + w[1] + " " + w[2] + " " + view.getView().getClass().getName());
                break;
            case "home":
                if (!away) {
                    top().pause().stop();
                    away = true;
                }
                break;
            case "open":
                if (away) {
                    top().restart().resume();
                    away = false;
                }
                break;
            case "click":
                top().get().findViewById(id(w[1])).performClick();
                break;
            case "tap":
                tap(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null);
                break;
            default:
                System.out.println("unknown command " + w[0]);
        }
    }

    /** Taps a notification (its content intent), or a button of its custom view. */
    private void tap(int id, String viewId) throws Exception {
        Notification notification = shown.get(id);
        if (viewId == null) {
            notification.contentIntent.send();
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                notificationManager().cancel(id);
            }
        } else {
            View root = notification.contentView.apply(app, new FrameLayout(app));
            root.findViewById(id(viewId)).performClick();
        }
    }

    /** Lets the main looper and background work settle, doing what Android would in between. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 8 && round < 300; quiet++, round++) {
            looper.idleFor(Duration.ofMillis(100));
            if (android()) {
                quiet = -1;
            }
            Thread.sleep(50);
            if (!looper.isIdle()) {
                quiet = -1;
            }
        }
    }

    /** Starts and stops what the app asked for, finishes activities, shows notifications. */
    private boolean android() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        boolean acted = false;
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; acted = true) {
            startActivity(intent);
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; acted = true) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                System.out.println("service started " + name);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; acted = true) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped " + intent.getComponent().getClassName());
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> activity = activities.get(i);
            if (activity.get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                if (wasTop && !away) {
                    activity.pause();
                    top().restart().resume();
                    activity.stop();
                }
                activity.destroy();
                System.out.println("activity finished " + activity.get().getClass().getName());
                acted = true;
            }
        }
        notifications();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        return acted;
    }

    /** The new activity comes on top of the task: the old top is paused, then stopped. */
    private void startActivity(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = activities.isEmpty() || away ? null : top();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        away = false;
        System.out.println("activity started " + type.getName());
    }

    private void notifications() {
        Map<Integer, Notification> now = new LinkedHashMap<>();
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            Notification notification = posted.getNotification();
            now.put(posted.getId(), notification);
            if (shown.get(posted.getId()) != notification) {
                Map<String, Object> text = new LinkedHashMap<>();
                text.put("title", string(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
                text.put("text", string(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
                if (notification.contentView != null && text.get("title") == null) {
                    List<Object> texts = new ArrayList<>();
                    texts(notification.contentView.apply(app, new FrameLayout(app)), texts);
                    text.put("text", texts);
                }
                print("notification " + posted.getId(), text);
            }
        }
        for (Integer id : shown.keySet()) {
            if (!now.containsKey(id)) {
                System.out.println("notification " + id + " cancelled");
            }
        }
        shown = now;
    }

    private static void texts(View view, List<Object> texts) {
        if (view instanceof TextView) {
            texts.add(string(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String string(CharSequence text) {
        return text == null ? null : text.toString();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** Dart talks to the engine of the newest Flutter activity. */
    private FlutterActivity flutter() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() instanceof FlutterActivity) {
                return (FlutterActivity) activities.get(i).get();
            }
        }
        throw new IllegalStateException("no Flutter activity");
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private MethodChannel.Result reply(final String method) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("reply " + method, result);
            }

            @Override
            public void error(String code, String message, Object details) {
                print("error " + method, Arrays.asList(code, message, details));
            }

            @Override
            public void notImplemented() {
                System.out.println("notImplemented " + method);
            }
        };
    }

    private EventChannel.EventSink sink(final String channel) {
        return new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                print("event " + channel, event);
            }

            @Override
            public void error(String code, String message, Object details) {
                print("event error " + channel, Arrays.asList(code, message, details));
            }

            @Override
            public void endOfStream() {
                System.out.println("event end " + channel);
            }
        };
    }

    /** What Dart answers when native code invokes a method on the channel. */
    private MethodChannel.MethodCallHandler dartSide(final String channel) {
        return new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                print("dart " + channel + " " + call.method, call.arguments);
                String key = channel + " " + call.method;
                if (answers.containsKey(key)) {
                    result.success(answers.get(key));
                } else {
                    result.notImplemented();
                }
            }
        };
    }

    private static void print(String head, Object value) {
        Object json = JSONObject.wrap(value);
        System.out.println(head + " " + (json instanceof String ? JSONObject.quote((String) json) : json));
    }

    /** Word i as the value Flutter's standard codec gives Java: Map, List, String, numbers. */
    private static Object value(String[] w, int i) throws Exception {
        return w.length > i ? java(new JSONTokener(w[i]).nextValue()) : null;
    }

    private static Object java(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, java(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(java(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
