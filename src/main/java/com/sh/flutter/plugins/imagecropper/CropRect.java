/*
 * Crop rectangle: top-left x and y plus width and height.
 */
package com.sh.flutter.plugins.imagecropper;

public class CropRect {

    double x;
    double y;
    double width;
    double height;

    public CropRect() {
        
    }

}
