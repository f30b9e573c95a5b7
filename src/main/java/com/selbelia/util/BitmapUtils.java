/*
 * Compresses a bitmap into the given file as JPEG at quality 80, creating missing parent folders,
 * and returns that same File whether the write worked or not, since I/O errors are caught.
 */
package com.selbelia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static File storeBitmap(File file, Bitmap bitmap) {
        if (!file.exists() || file.isDirectory()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // Marks the file for removal when the VM exits, before any bytes are written.
            file.deleteOnExit();
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            file.deleteOnExit();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.deleteOnExit();
                }
            }
        }
        return file;
    }
}
