package com.selbelia.util;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.selbelia.IMManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Image sizes and copies. Sizes are as the picture shows, so a picture whose EXIF turns it by 90
 * or 270 degrees has width and height swapped; a file that is not a readable image gives 0, 0.
 * Uris are opened with the IM context (IMManager.getContext).
 */
public class ImageUtil {

    /**
     * 读取图片的旋转角度: 0, 90, 180 or 270 from the EXIF orientation; 0 when there is none.
     */
    public static int getBitmapDegree(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, without pixels; a file that is not an image leaves outWidth
        // and outHeight at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return shownSize(options, getBitmapDegree(path));
    }

    public static int[] getImageSize(Uri uri) {
        ContentResolver resolver = IMManager.getInstance().getContext().getContentResolver();
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The bounds decode has used up the stream, so the EXIF is read from a second one.
            in = resolver.openInputStream(uri);
            return shownSize(options, new ExifInterface(in).getRotationDegrees());
        } catch (Exception e) {
            return new int[]{0, 0};
        } finally {
            close(in);
        }
    }

    /**
     * Copies the picture behind uri into dir under a new unique name. Returns null when the Uri
     * can't be read or what it holds is not an image; no partial copy is left then.
     */
    public static CopyImageInfo copyImage(Uri uri, String dir) {
        ContentResolver resolver = IMManager.getInstance().getContext().getContentResolver();
        // 32 hex digits with no extension; the name never depends on the Uri.
        File file = new File(dir, "IMG_" + UUID.randomUUID().toString().replace("-", ""));
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            in = resolver.openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Set only once the whole stream is written, so a copy broken midway counts as failed.
            copied = true;
        } catch (Exception e) {
            // the Uri can't be read (missing, no permission, no provider)
        } finally {
            close(in);
            // Closed before the size is read, so it measures the finished file.
            close(out);
        }
        int[] size = copied ? getImageSize(file.getPath()) : new int[]{0, 0};
        if (size[0] == 0 || size[1] == 0) {
            // Removes a partial copy or a file that is not an image; deleting a missing file is
            // harmless.
            file.delete();
            return null;
        }
        return new CopyImageInfo(file.getPath(), size[0], size[1]);
    }

    /**
     * 4000x3000 turned by 90 gives {3000, 4000}; 180 keeps {4000, 3000}.
     */
    private static int[] shownSize(BitmapFactory.Options options, int degree) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{0, 0};
        }
        if (degree == 90 || degree == 270) {
            return new int[]{options.outHeight, options.outWidth};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Skips null; a failing close is ignored.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    public static class CopyImageInfo {
        private final String path;
        private final int width;
        private final int height;

        CopyImageInfo(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
