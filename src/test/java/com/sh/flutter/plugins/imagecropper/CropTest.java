/*
 * Plays the Dart side of the image cropper plugin: a cropImage call starts the crop screen, the
 * test builds that screen from the started intent and waits for its picture to load, then presses
 * its buttons. Each test then checks the single reply that the one cropImage call receives. The
 * reply is kept in a field because it arrives only later, after a button press. In the resume
 * test, a Dart-side handler on the same channel answers the screen's own call with the path of a
 * second picture.
 */
package com.sh.flutter.plugins.imagecropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solbedor.gongke.AppHarness;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CropTest extends AppHarness {

    private static final String CROPPER = "com.sh.flutter.plugins.imagecropper";
    /**
     * Set by each crop() call, so it always belongs to the latest cropImage call; the tests read
     * it after pressing buttons.
     */
    private Reply reply;

    /** The crop is saved to external storage, which Robolectric reports as removed. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Dart asks for a crop of the picture at path; the crop screen opens and loads it. */
    private CropActivity crop(String path) {
        // The reply is taken before the screen exists. The plugin answers it later, from the
        // screen's buttons, not when the call returns.
        reply = call(CROPPER, "cropImage", map("source_path", path, "showResume", true, "showCrop", true,
                "showRotate", true, "toolbar_title", "Crop", "toolbar_color", "#202020", "toolbar_title_color", "#FFFFFF"));
        // Robolectric only records the intent passed to startActivity and launches nothing itself.
        // Building from that intent hands the call's arguments to the screen.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The picture is handed over with a delay. Without this the screen would still be empty,
        // and done would have nothing to crop.
        settleDelayed();
        return crop;
    }

    @Test
    public void rotateAndDoneReplyWithTheCroppedFile() {
        CropActivity crop = crop(png("source", 6, 4));
        crop.rotateTV.performClick();
        crop.doneBtn.performClick();
        // Saving the crop and replying happen after the click returns, so the reply is read only
        // once the work has run out.
        settleDelayed();
        Map<String, Object> done = (Map<String, Object>) reply.value;
        // The file holds the turned picture; the rect is in the source's pixels, from its corner
        // that is now top left.
        Bitmap saved = BitmapFactory.decodeFile((String) done.remove("path"));
        // A 6 by 4 source turned a quarter turn is saved as 4 wide and 6 high.
        assertEquals(4, saved.getWidth());
        assertEquals(6, saved.getHeight());
        // w and h are the source's full 6 by 4, so the whole picture was kept. deg 90 comes from
        // the single rotate press.
        assertEquals(map("type", "done", "success", true, "x", 0.0, "y", 4.0, "w", 6.0, "h", 4.0, "deg", 90), done);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cancelRepliesCancel() {
        CropActivity crop = crop(png("source", 6, 4));
        crop.cancelBtn.performClick();
        // Map equality means a cancel reply carries the type key and nothing more.
        assertEquals(map("type", "cancel"), reply.value);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void resumeShowsThePictureDartGives() {
        final String other = png("other", 6, 4);
        final List<String> asked = new ArrayList<>();
        dart.setDartHandler(CROPPER, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                asked.add(call.method);
                // The screen's own call to Dart gets this picture's path as its answer.
                result.success(map("imagePath", other));
            }
        });
        // Nothing to show at first, so done has nothing to crop.
        CropActivity crop = crop(new File(activity.getCacheDir(), "missing.png").getPath());
        crop.doneBtn.performClick();
        settleDelayed();
        // With no picture, done sends no reply and the cropImage call stays unanswered.
        assertEquals(0, reply.replies);

        crop.resumeView.performClick();
        settleDelayed();
        crop.doneBtn.performClick();
        settleDelayed();
        // Pressing resume made exactly one call to Dart, so done is not what asks for the picture.
        assertEquals(1, asked.size());
        assertEquals("resume", asked.get(0));
        // The original cropImage call is answered only now, through the same Reply, with the crop
        // of the picture Dart gave.
        assertEquals("done", ((Map<String, Object>) reply.value).get("type"));
    }
}
