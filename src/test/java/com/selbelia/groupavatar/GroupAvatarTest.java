/*
 * Tests the GroupAvatar platform view through a recording canvas. The view is created with picture
 * URLs, draws grey cells until pictures load, and reloads when loadAvatar arrives on the channel
 * named after its view id. Drawing is recorded per cell as PICTURE or the fill colour.
 */
package com.selbelia.groupavatar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.solbedor.gongke.AppHarness;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupAvatarTest extends AppHarness {

    /**
     * Boxed as an Integer so it equals the boxed paint colour the recorder adds.
     */
    private static final Object GREY = 0xFFDDDDDD;
    private static final Object PICTURE = "picture";

    /** A picture file in the app's cache, as a file URL. */
    private String png(String name) {
        // Each picture is 4 by 4 pixels.
        return Uri.fromFile(new File(png(name, 4, 4))).toString();
    }

    /** What the view draws, cell by cell: PICTURE for a bitmap, else the colour filled in. */
    private static List<Object> drawn(View view) {
        final List<Object> drawn = new ArrayList<>();
        // Gives the view a 100 by 100 size before drawing.
        view.layout(0, 0, 100, 100);
        // Only these three draw calls are recorded; any other drawing adds nothing to the list.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(PICTURE);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(PICTURE);
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                drawn.add(paint.getColor());
            }
        });
        return drawn;
    }

    @Test
    public void groupAvatarLoadsUpToFivePicturesOverGreyPlaceholders() {
        // View id 3 also names its channel below, com.im/flutter_to_native_group_avatar_3.
        View view = activity.getFlutterEngine().getPlatformViewRegistry().createView(activity, "GroupAvatar", 3,
                map("urls", Arrays.asList(png("a"), "file:///missing.png"))).getView();
        // Before loading, each of the two URLs draws a grey cell.
        assertEquals(Arrays.asList(GREY, GREY), drawn(view));
        // Lets the delayed loads finish; the missing file stays grey.
        settleDelayed();
        assertEquals(Arrays.asList(PICTURE, GREY), drawn(view));

        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            urls.add(png("b" + i));
        }
        call("com.im/flutter_to_native_group_avatar_3", "loadAvatar", map("urls", urls));
        settleDelayed();
        // Six URLs give only five pictures.
        assertEquals(Arrays.asList(PICTURE, PICTURE, PICTURE, PICTURE, PICTURE), drawn(view));
    }
}
