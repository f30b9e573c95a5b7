package com.selbelia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths behind Uris.
 */
public class FileUtils {

    /**
     * A file Uri gives its own path; a content Uri gives the file path its provider reports under
     * "_data", or null when it reports none. Other schemes give null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the "_data" column is asked for; a provider without it gives index -1, and so
            // null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Only the first row counts; an empty cursor gives null.
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index);
                }
            } finally {
                // Closed on every path, the early return included.
                cursor.close();
            }
        }
        return null;
    }
}
