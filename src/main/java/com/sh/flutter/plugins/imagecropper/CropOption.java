/*
 * Carries the crop screen's settings across the Activity boundary. bundle() writes each field
 * under a key equal to its name and option() reads them back by the same keys, so the two must
 * change together. Absent strings come back null and absent booleans false.
 */
package com.sh.flutter.plugins.imagecropper;

import android.os.Bundle;

public class CropOption {

    String title;
    String titleColor;
    String toolBarColor;
    String imagePath;
    /**
     * Each false flag hides one control in CropActivity: the Resume button, the crop overlay or
     * the Rotate button.
     */
    boolean showResume;
    boolean showCrop;
    boolean showRotate;

    public CropOption() {

    }

    public Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("titleColor",titleColor);
        bundle.putString("toolBarColor",toolBarColor);
        bundle.putString("imagePath",imagePath);
        bundle.putBoolean("showResume",showResume);
        bundle.putBoolean("showCrop",showCrop);
        bundle.putBoolean("showRotate",showRotate);
        return bundle;
    }

    public static CropOption option(Bundle bundle) {
        CropOption option = new CropOption();
        option.title = bundle.getString("title");
        option.titleColor = bundle.getString("titleColor");
        option.toolBarColor = bundle.getString("toolBarColor");
        option.imagePath = bundle.getString("imagePath");
        option.showResume = bundle.getBoolean("showResume");
        option.showCrop = bundle.getBoolean("showCrop");
        option.showRotate = bundle.getBoolean("showRotate");
        return option;
    }

}
