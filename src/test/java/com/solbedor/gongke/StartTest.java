/*
 * Checks how the app starts and how its plugins are wired. Two cases are covered: the manifest's
 * application class, and IApp put in its place, each running the IM module's lifecycle hook that
 * the manifest's meta-data names. A further test shows that a hook name which loads no class, or
 * loads one that is not a hook, yields an empty list. The rest calls each plugin channel and the
 * GroupAvatar view factory on the engine that MainActivity sets up, through AppHarness's
 * messenger.
 */
package com.solbedor.gongke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.ibase.IApp;
import com.my.ibase.ManifestApplifecyclerParse;
import com.selbelia.IMApplifecycler;
import com.selbelia.groupavatar.CompositionAvatarView;
import com.sh.flutter.plugins.imagecropper.CropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class StartTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The IM module's hook from the manifest set up chat notifications when the app started. */
    private void assertHookRan() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel with this id exists only if the hook ran at start-up.
        assertNotNull(manager.getNotificationChannel("新消息通知"));
    }

    @Test
    public void myApplicationRunsTheManifestHook() {
        assertTrue(app instanceof MyApplication);
        assertHookRan();
    }

    /**
     * Robolectric builds IApp here instead of the manifest's application class, so this shows IApp
     * runs the hook on its own.
     */
    @Test
    @Config(application = IApp.class)
    public void iAppRunsTheManifestHook() {
        assertHookRan();
    }

    @Test
    public void hookThatIsMissingOrNotAnApplifecyclerIsSkipped() {
        // This is the live meta-data bundle, so putString changes what the next parse reads.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Before any edit, the manifest's own value gives the IM hook as the first entry.
        assertTrue(ManifestApplifecyclerParse.parse(app).get(0) instanceof IMApplifecycler);
        // The first name loads no class; the second loads a class that is not an Applifecycler.
        // Each gives an empty list rather than an exception.
        for (String name : new String[]{"com.selbelia.NoSuchHook", "java.lang.Object"}) {
            metaData.putString("Applifecycler", name);
            // The name is the assert message, so a failure shows which case broke.
            assertTrue(name, ManifestApplifecyclerParse.parse(app).isEmpty());
        }
    }

    @Test
    public void mainActivityRegistersEveryPlugin() {
        // Logout on the IM channel replies true even though no one is logged in.
        assertEquals(true, call(IM, "logout", null).value);
        assertEquals(true, call("flutter_notification", "refreshNotification",
                map("accept_count", 1, "pending_count", 2)).value);
        // MyAppPlugin replies to moveToTask, while a channel without a handler answers notImplemented.
        Reply myApp = call("activity/MyApp", "moveToTask", null);
        // Exactly one success or error reply; a channel without a handler would set notImplemented
        // instead.
        assertEquals(1, myApp.replies);
        assertFalse(myApp.notImplemented);
        call("com.sh.flutter.plugins.imagecropper", "cropImage", map("source_path", "/none.png",
                "showResume", false, "showCrop", true, "showRotate", true));
        // The plugin starts the crop screen even for a path with no file. The start is only
        // recorded, so the screen never runs.
        assertEquals(CropActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // View id 1 with empty params comes back as CompositionAvatarView, which shows the
        // GroupAvatar factory is registered.
        assertTrue(activity.getFlutterEngine().getPlatformViewRegistry()
                .createView(activity, "GroupAvatar", 1, map()).getView() instanceof CompositionAvatarView);
    }

    @Test
    public void moveToTaskAndReboot() {
        call("activity/MyApp", "moveToTask", null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Reboot replies once and starts MainActivity again, as the recorded intent shows.
        assertEquals(1, call("activity/MyApp", "reboot", null).replies);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A method that MyAppPlugin doesn't handle answers notImplemented.
        assertTrue(call("activity/MyApp", "other", null).notImplemented);
    }
}
