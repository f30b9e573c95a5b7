/*
 * Fills a CompositionAvatarView with up to five avatar images fetched by URL through Picasso.
 * asyncLoadDrawable first puts a grey placeholder in each slot. It then starts one Picasso load
 * per slot, and that slot's Target swaps the loaded bitmap in under the same slot id. The two
 * varargs helpers either return the given drawables as an array or add them to a view one by one.
 */
package com.selbelia.groupavatar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lanlevio.R;

import java.util.List;

public final class DrawableLoadUtil {

    /**
     * Slot ids for the composition, whose count caps how many URLs are loaded: seven URLs fill
     * five slots, and two URLs fill only the first two.
     */
    private static final int[] DRAWABLE_IDS = new int[]{R.id.composition_drawable_1, R.id.composition_drawable_2, R.id.composition_drawable_3,
            R.id.composition_drawable_4, R.id.composition_drawable_5};

    private DrawableLoadUtil() {
    }

    public static Drawable[] getDrawables(Drawable... drawable) {
        return drawable;
    }

    public static void addDrawable(CompositionAvatarView in, Drawable... drawable) {
        for (Drawable d : drawable) {
            in.addDrawable(d);
        }
    }

    //异步更新头像
    static void asyncLoadDrawable(CompositionAvatarView avatarView, List<String> urls) {
        int length = Math.min(urls.size(), DRAWABLE_IDS.length);
        for (int i = 0;i < length;i++){
            String url = urls.get(i);
            // A light grey placeholder shows in each slot until its bitmap arrives, and it stays
            // if the load fails, since onBitmapFailed does nothing.
            avatarView.addDrawable(DRAWABLE_IDS[i],new ColorDrawable(0xFFDDDDDD));
            // Loads are asynchronous; each target replaces the drawable under the same slot id
            // once its bitmap loads. Picasso holds targets only weakly, so the view keeps each one
            // under its slot id.
            CompositionAvatarViewTarget target = new CompositionAvatarViewTarget(avatarView,DRAWABLE_IDS[i]);
            avatarView.setTag(DRAWABLE_IDS[i], target);
            Picasso.get().load(url).into(target);
        }
    }

    private static class CompositionAvatarViewTarget implements Target {
        private CompositionAvatarView view;

        private int id;
        public CompositionAvatarViewTarget(CompositionAvatarView view,int id) {
            this.view = view;
            this.id = id;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is wrapped with the view's resources so the drawable takes the screen
            // density.
            view.addDrawable(id,new BitmapDrawable(view.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
