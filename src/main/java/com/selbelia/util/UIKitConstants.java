package com.selbelia.util;

import android.content.Context;

import java.io.File;

/**
 * Image folders under the app's own files directory; they are null until initCachePath runs.
 */
public class UIKitConstants {

    /**
     * Pictures picked from the gallery are copied here before they are sent.
     */
    public static String IMAGE_BASE_DIR;

    /**
     * Pictures of received image messages are downloaded here, named by their uuid.
     */
    public static String IMAGE_DOWNLOAD_DIR;

    public static void initCachePath(Context context) {
        String appDir = context.getFilesDir().getAbsolutePath();
        // Both folders are under the app's private files directory.
        IMAGE_BASE_DIR = appDir + "/image";
        IMAGE_DOWNLOAD_DIR = IMAGE_BASE_DIR + "/download";
        // mkdirs also makes missing parents and returns false when the folder exists; the result
        // is not checked.
        new File(IMAGE_BASE_DIR).mkdirs();
        new File(IMAGE_DOWNLOAD_DIR).mkdirs();
    }
}
