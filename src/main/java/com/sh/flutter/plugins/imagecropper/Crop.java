/*
 * Static relay between the crop screen and whoever handles its outcome. startCrop packs the
 * options into an Intent extra under "option" and launches CropActivity. The three onClick methods
 * forward button events to the shared cropActionListener and do nothing while it is null.
 */
package com.sh.flutter.plugins.imagecropper;

import android.app.Activity;
import android.content.Intent;

public class Crop {

    public interface CropActionListener {
        void onClickCancel(Activity activity);
        void onClickResume(Activity activity);
        void onClickDone(Activity activity, String path, CropRect cropRect, int rotateDegree);
    }

    /**
     * One listener for the whole process: the last one assigned receives every event, and events
     * raised while it is null are dropped.
     */
    public static CropActionListener cropActionListener;

    public static void onClickCancel(Activity cropActivity) {
        if (cropActionListener != null) {
            cropActionListener.onClickCancel(cropActivity);
        }
    }

    public static void onClickResume(Activity cropActivity) {
        if (cropActionListener != null) {
            cropActionListener.onClickResume(cropActivity);
        }
    }

    public static void onClickDone(Activity cropActivity,String path, CropRect cropRect, int rotateDegree) {
        if (cropActionListener != null) {
            cropActionListener.onClickDone(cropActivity,path, cropRect, rotateDegree);
        }
    }

    public static void startCrop(Activity activity, CropOption cropOption) {

        Intent intent = new Intent(activity,CropActivity.class);
        intent.putExtra("option",cropOption.bundle());
        activity.startActivity(intent);

    }

}
