// The start example: Android's and Flutter's part around the app, under Robolectric and the
// Flutter stand-in. Android starts MyApplication, Picasso's provider and MainActivity; then the
// Dart side is played from standard input, one command a line (see README.md), and each reply,
// event, Dart-side call, activity or service started or ended, notification and toast is printed.
package com.solbedor.gongke.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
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
import io.flutter.plugin.common.MethodChannel;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs as a JUnit test under Robolectric's runner, so the single start() call has a simulated
 * application, main looper and shadows for the whole session, and the fields below live for that
 * one run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Lets the example run as a plain program: JUnit runs the test, each failure's stack trace
     * goes to standard error, and the exit status is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Back stack of activities in launch order. The last entry is the one in front, and entries
     * leave only when they finish.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services keyed by class name, so a second start of the same class reuses the
     * controller instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Dart-side answers keyed by channel and method joined with a space, e.g. "app getToken", and
     * filled by the answer command.
     */
    private final Map<String, Object> answers = new HashMap<>();
    /**
     * Activities already treated as moved to back, so one moveTaskToBack is acted on once even
     * though the shadow keeps reporting it.
     */
    private final Set<Activity> movedBack = new HashSet<>();
    /**
     * Notifications by id as printed after the last round; compared with the manager's active list
     * to spot new, changed and cancelled ones.
     */
    private Map<Integer, Notification> shown = new HashMap<>();
    /**
     * True while the user is out of the app: the top activity has been paused and stopped, and
     * nothing else should pause it again.
     */
    private boolean away;
    /**
     * Toast count already printed, so each toast is reported once.
     */
    private int toasts;

    /**
     * Sets up the device, launches MainActivity as the launcher would, lets startup settle, then
     * runs commands from standard input until the input ends.
     */
    @Test
    public void start() throws Exception {
        // Android creates the manifest's providers after the Application; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solbedor.gongke.com.squareup.picasso");
        // A device has shared storage and a notification sound; Robolectric starts without them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sound gets a duration of 500 ms and no preparation delay, so playing it completes
        // within a settle round.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input. Each command is followed by settle, so its effects are printed
        // before the next line is read.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script file can carry notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // When input is piped rather than typed, the command is echoed, so the printed output
            // shows which line caused what.
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            try {
                // Splits into at most four words, and the fourth keeps its spaces so a JSON value
                // can hold them; e.g. call ch m {"a": 1} gives call, ch, m and {"a": 1}.
                command(line.split("\\s+", 4));
            } catch (Exception e) {
                System.out.println("failed " + e);
            }
            settle();
        }
    }

    private void command(String[] w) throws Exception {
        // Looked up for each command, so commands reach the newest Flutter activity's engine even
        // after activities change.
        BinaryMessenger dart = flutter().getFlutterEngine().getDartExecutor();
        switch (w[0]) {
            case "call":
                // Word 1 is the channel, word 2 the method and word 3 the arguments. The reply is
                // printed under "reply" and the method name.
                dart.callNative(w[1], w[2], value(w, 3), new Printer("reply " + w[2]));
                break;
            case "listen":
                // Each event or error on the stream is printed under "event" and the channel name.
                dart.listen(w[1], null, new Printer("event " + w[1]));
                break;
            case "cancel":
                dart.cancel(w[1], null);
                break;
            case "answer":
                // A stored answer stays after later answers on the same channel: the handler set
                // below replaces the earlier one but reads from this shared map.
                answers.put(w[1] + " " + w[2], value(w, 3));
                // What Dart answers when native code invokes a method on the channel.
                final String channel = w[1];
                // Every incoming call is printed with its arguments first, and a method with no
                // stored answer gets notImplemented.
                dart.setDartHandler(channel, (call, result) -> {
                    print("dart " + channel + " " + call.method, call.arguments);
                    if (answers.containsKey(channel + " " + call.method)) {
                        result.success(answers.get(channel + " " + call.method));
                    } else {
                        result.notImplemented();
                    }
                });
                break;
            case "view":
                // Word 1 is the view type, word 2 the view id and word 3 the creation arguments,
                // with the newest Flutter activity as the context.
                View view = flutter().getFlutterEngine().getPlatformViewRegistry()
                        .createView(flutter(), w[1], Integer.parseInt(w[2]), value(w, 3)).getView();
                System.out.println("view " + w[2] + " " + view.getClass().getName());
                break;
            case "home":
                leave();
                break;
            case "open":
                if (away) {
                    // Only when away does the stopped top activity go through restart and resume;
                    // open while already in the app does nothing.
                    top().restart().resume();
                    away = false;
                }
                break;
            case "click":
                // Word 1 is a resource id name looked up in the app's package, and the view is
                // searched for in the front activity.
                top().get().findViewById(id(w[1])).performClick();
                break;
            case "tap":
                // Word 1 is the notification id as printed. An id that was not shown gives null,
                // and the command fails.
                Notification notification = shown.get(Integer.parseInt(w[1]));
                if (w.length > 2) {
                    // With a view name, the custom layout is inflated afresh and that view is
                    // clicked, which fires whatever click intent the notification set on it.
                    notification.contentView.apply(app, new FrameLayout(app)).findViewById(id(w[2])).performClick();
                } else {
                    // Without a view name, the tap sends the content intent, and an auto-cancel
                    // notification is then removed as the status bar would remove it.
                    notification.contentIntent.send();
                    if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        notificationManager.cancel(Integer.parseInt(w[1]));
                    }
                }
                break;
            default:
                System.out.println("unknown command " + w[0]);
        }
    }

    /** The user leaves the app: its top activity is paused and stopped. */
    private void leave() {
        // Repeated home commands pause and stop the top activity only once.
        if (!away) {
            top().pause().stop();
            away = true;
        }
    }

    /** Runs the main looper until background work has settled, doing Android's part meanwhile. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // quiet counts rounds in a row with nothing done, and setting it to -1 lets the loop's
        // increment restart it at 0. The run ends after 8 quiet rounds (at least 800 ms of looper
        // time) or after 300 rounds.
        for (int quiet = 0, round = 0; quiet < 8 && round < 300; quiet++, round++) {
            // Advances the main looper's clock by 100 ms, running the tasks due by then.
            looper.idleFor(Duration.ofMillis(100));
            if (android()) {
                quiet = -1;
            }
            // Gives the app's background threads real time to post their results back to the main
            // looper.
            Thread.sleep(50);
            if (!looper.isIdle()) {
                quiet = -1;
            }
        }
    }

    /** Starts and stops what the app asked for and shows what it posted; true if it did any. */
    private boolean android() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        boolean acted = false;
        // The update clause sets acted after each intent is handled, so acted stays false only
        // when none were queued.
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; acted = true) {
            startActivity(intent);
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; acted = true) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // Created on the first start of a class; later starts only deliver the intent.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                System.out.println("service started " + name);
            }
            // Every start command is given flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; acted = true) {
            // A stop for a service that is not running is drained but changes nothing.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped " + intent.getComponent().getClassName());
            }
        }
        // movedBack.add returns false for an activity already handled, so after open the same
        // activity is not sent away again.
        if (!away && shadowOf(top().get()).isTaskMovedToBack() && movedBack.add(top().get())) {
            leave();
            System.out.println("moved to back " + top().get().getClass().getName());
        }
        // Walks from the top down, so removing index i leaves the unvisited lower indices in
        // place.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> activity = activities.get(i);
            if (activity.get().isFinishing()) {
                activities.remove(i);
                // After removal, i equal to the new size means the finished activity was in front.
                // When the app is visible, the one below is restarted and resumed between the
                // finished one's pause and stop, the order Android uses. When away, it is only
                // destroyed.
                if (i == activities.size() && !away) {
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
        // Compared by count, so when several toasts show in one round only the latest text is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        return acted;
    }

    /** The new activity comes on top: the one below is paused, then stopped. */
    private void startActivity(Intent intent) throws Exception {
        // No activity is paused when the stack is empty or the app is away, since in that case the
        // top is already stopped.
        ActivityController<? extends Activity> below = activities.isEmpty() || away ? null : top();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new activity through create, start and resume before the one below is
        // stopped, as on a device.
        activities.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        // A started activity is in front, so the user is back in the app.
        away = false;
        System.out.println("activity started " + type.getName());
    }

    /** Prints each notification posted (title and text, or a custom view's texts) or cancelled. */
    private void notifications() {
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            now.put(posted.getId(), notification);
            // Compared by identity: a repost under the same id brings a new object and is printed
            // again, while an unchanged one is not.
            if (shown.get(posted.getId()) != notification) {
                List<Object> texts = new ArrayList<>();
                CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                // A notification with no title but with a custom layout is printed as the texts of
                // its inflated views, in layout order.
                if (title == null && notification.contentView != null) {
                    texts(notification.contentView.apply(app, new FrameLayout(app)), texts);
                } else {
                    // A missing title or text prints as null.
                    texts.add(String.valueOf(title));
                    texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
                }
                print("notification " + posted.getId(), texts);
            }
        }
        // Each id printed before and gone now is either reposted, when a running foreground
        // service owns it, or reported as cancelled.
        for (Integer id : shown.keySet()) {
            if (!now.containsKey(id) && foreground(id)) {
                // Android keeps a running foreground service's notification; Robolectric's
                // cancelAll drops it.
                notificationManager.notify(id, shown.get(id));
                now.put(id, shown.get(id));
            } else if (!now.containsKey(id)) {
                System.out.println("notification " + id + " cancelled");
            }
        }
        // The next round compares against what is active now, reposts included.
        shown = now;
    }

    /**
     * True when any running service's last foreground notification has this id and its foreground
     * state has not been stopped.
     */
    private boolean foreground(int id) {
        for (ServiceController<? extends Service> service : services.values()) {
            ShadowService shadow = shadowOf(service.get());
            if (shadow.getLastForegroundNotificationId() == id && !shadow.isForegroundStopped()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects TextView texts depth first, in child order; other views add nothing.
     */
    private static void texts(View view, List<Object> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Throws when the stack is empty.
     */
    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** Dart talks to the engine of the newest Flutter activity. */
    private FlutterActivity flutter() {
        // Searches from the top down. With no Flutter activity on the stack, the index drops below
        // zero and the command fails.
        for (int i = activities.size() - 1; ; i--) {
            if (activities.get(i).get() instanceof FlutterActivity) {
                return (FlutterActivity) activities.get(i).get();
            }
        }
    }

    /**
     * Returns 0 for a name that is not in the app's resources.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Prints what reaches Dart: a method call's reply, or an event channel's events. */
    private static class Printer implements MethodChannel.Result, EventChannel.EventSink {
        /**
         * Prefix for every printed line, e.g. "reply getToken".
         */
        private final String head;

        Printer(String head) {
            this.head = head;
        }

        @Override
        public void success(Object value) {
            print(head, value);
        }

        @Override
        public void error(String code, String message, Object details) {
            // An error prints its code, message and details as a JSON list.
            print(head + " error", Arrays.asList(code, message, details));
        }

        @Override
        public void notImplemented() {
            System.out.println(head + " notImplemented");
        }
    }

    private static void print(String head, Object value) {
        // Maps and lists become JSON objects and arrays, and a plain string is quoted so it prints
        // as JSON too.
        Object json = JSONObject.wrap(value);
        json = json instanceof String ? JSONObject.quote((String) json) : json;
        // The JSON text writes slashes as \/; turning them back makes paths and urls read as
        // written.
        System.out.println(head + " " + String.valueOf(json).replace("\\/", "/"));
    }

    /** Word i as the value Flutter's standard codec gives Java: Map, List, String, numbers. */
    private static Object value(String[] w, int i) throws Exception {
        // A missing word gives null arguments.
        return w.length > i ? java(new JSONTokener(w[i]).nextValue()) : null;
    }

    /**
     * Turns parsed JSON into the plain values the codec gives: objects into maps, arrays into
     * lists and JSON null into null, with strings and numbers kept as parsed.
     */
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
