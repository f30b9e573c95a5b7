/*
 * Downloads an image through the IM SDK into the image download directory, using the image uuid as
 * the file name. A shared list allows at most one download per uuid at a time: downLoadImage
 * claims the uuid through checkDownload, and each SDK callback releases it through removeDownload
 * before telling the caller. getImagePath checks the same path for a finished file.
 */
package com.lanlevio;

import com.selbelia.util.UIKitConstants;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {
    interface DownloadCallback {
        void onSuccess(String path);

        void onError(int code, String msg);
    }

    private static final List<String> downloadEles = new ArrayList<>();

    public static void downLoadImage(TIMImage image, final DownloadCallback callBack) {
        final String uuid = image.getUuid();
        // If this uuid is already downloading, the method returns here and this caller's callback
        // is never invoked.
        if (checkDownload(uuid))
            return;
        final String imagepath = UIKitConstants.IMAGE_DOWNLOAD_DIR + "/" + uuid;
        image.getImage(imagepath, new TIMCallBack() {
            @Override
            public void onError(int code, String s) {
                removeDownload(uuid);
                callBack.onError(code, s);
            }

            @Override
            public void onSuccess() {
                removeDownload(uuid);
                callBack.onSuccess(imagepath);
            }
        });
    }

    /**
     * The test and the insert happen under one lock, so two threads cannot both claim the same
     * uuid.
     */
    private static boolean checkDownload(String uuid) {
        synchronized (downloadEles) {
            if (downloadEles.contains(uuid)) {
                return true;
            } else {
                downloadEles.add(uuid);
                return false;
            }
        }
    }


    /**
     * Takes the same lock as checkDownload.
     */
    private static void removeDownload(String uuid) {
        synchronized (downloadEles) {
            downloadEles.remove(uuid);
        }
    }

    public static String getImagePath(String uuid) {
        String imagepath = UIKitConstants.IMAGE_DOWNLOAD_DIR + "/" + uuid;
        if (new File(imagepath).exists())
            return imagepath;
        return null;
    }
}
