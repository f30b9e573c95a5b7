/*
 * Tests the flutter_notification plugin's foreground notification under Robolectric. Dart-side
 * calls start, refresh and stop it; the test builds the started TaskNotificationService itself,
 * then inflates the notification's custom views to read the counts and click its button. Taps are
 * observed twice: as events on the flutter_notification_to_flutter channel and as MainActivity
 * being started.
 */
package com.plugin.flutter_notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbedor.gongke.AppHarness;
import com.solbedor.gongke.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskNotificationTest extends AppHarness {

    private static final String PLUGIN = "flutter_notification";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Dart starts the notification; the service Android starts for it shows it in the foreground. */
    private ShadowService start() {
        // Robolectric only records the start request, so the service is built from the recorded
        // Intent and run through onCreate and onStartCommand (flags 0, start id 1) by hand;
        // without the startNotification call first, getNextStartedService gives null.
        call(PLUGIN, "startNotification", null);
        return shadowOf(Robolectric.buildService(TaskNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get());
    }

    /** The notification's views as the status bar shows them. */
    private View show(Notification notification) {
        // Only works for notifications with a custom contentView; inflating into a FrameLayout
        // parent gives real views that findViewById and performClick can use.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void assertHostStarted() {
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationRunsInTheForegroundWithTheCounts() {
        ShadowService service = start();
        // The id the service passes to startForeground; the refresh below is looked up under the
        // same id, so it updates this notification rather than adding one.
        assertEquals(100, service.getLastForegroundNotificationId());

        // The counts go in as ints and come out as their decimal text in the two TextViews.
        call(PLUGIN, "refreshNotification", map("accept_count", 3, "pending_count", 7));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View view = show(shadowOf(manager).getNotification(100));
        assertEquals("3", text(view, R.id.acceptCount));
        assertEquals("7", text(view, R.id.pendingCount));

        call(PLUGIN, "stopNotification", null);
        // Stopping is seen as a stop request naming the service class, not as the service being
        // destroyed.
        assertEquals(TaskNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tapSendsFalseAndGetOrderSendsTrue() throws Exception {
        List<Object> taps = new ArrayList<>();
        // Sink appends each event the plugin sends to taps, in arrival order.
        dart.listen("flutter_notification_to_flutter", null, new Sink(taps));
        Notification notification = start().getLastForegroundNotification();

        notification.contentIntent.send();
        // Lets the work queued by the PendingIntent run before the started activity is checked.
        settle();
        // Each check consumes one recorded activity start, so a second tap must start MainActivity
        // again to pass.
        assertHostStarted();
        show(notification).findViewById(R.id.icGetView).performClick();
        settle();
        assertHostStarted();
        // Tapping the body sends false and the get-order button sends true, in that order.
        assertEquals(Arrays.asList((Object) false, true), taps);
        dart.cancel("flutter_notification_to_flutter", null);
    }
}
