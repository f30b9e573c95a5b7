package com.sh.flutter.plugins.imagecropper;

/**
 * File helper held by ImageCropperDelegate; the crop flow calls nothing on it beyond creating it.
 */
class FileUtils {
}
