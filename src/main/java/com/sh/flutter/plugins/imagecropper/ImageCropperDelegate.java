/*
 * Bridges a Flutter MethodChannel call to the native crop screen. startCrop reads the call's
 * arguments into a CropOption, keeps the channel and result, registers itself as Crop's listener
 * and launches CropActivity. Cancel and Done finish the activity and answer the stored result with
 * a map whose "type" is "cancel" or "done". Resume instead invokes "resume" on the Dart side and
 * routes its reply back to the activity. startCrop must run first, because the callbacks use the
 * stored channel and result.
 */
package com.sh.flutter.plugins.imagecropper;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ImageCropperDelegate implements
        Crop.CropActionListener {

    private final Activity activity;

    private MethodChannel channel;
    private MethodCall methodCall;
    /**
     * Answered by Cancel or Done; each startCrop call replaces it.
     */
    private MethodChannel.Result pendingResult;
    private FileUtils fileUtils;


    public ImageCropperDelegate(Activity activity) {
        this.activity = activity;
        fileUtils = new FileUtils();
    }

    @SuppressWarnings("unchecked")
    public void startCrop(
            MethodChannel channel, MethodCall methodCall, MethodChannel.Result result) {

        String path;
        boolean showResume;
        boolean showCrop;
        boolean showRotate;
        String title;
        String titleColor;
        String toolBarColor;

        path = methodCall.argument("source_path");
        // These three arguments must be present: argument returns a Boolean that is unboxed here,
        // so a null throws NullPointerException.
        showResume = methodCall.argument("showResume");
        showCrop = methodCall.argument("showCrop");
        showRotate = methodCall.argument("showRotate");
        title = methodCall.argument("toolbar_title");
        toolBarColor = methodCall.argument("toolbar_color");
        titleColor = methodCall.argument("toolbar_title_color");

        this.channel = channel;
        this.methodCall = methodCall;
        this.pendingResult = result;

        CropOption cropOption = new CropOption();
        cropOption.titleColor = titleColor;
        cropOption.title = title;
        cropOption.toolBarColor = toolBarColor;
        cropOption.showCrop = showCrop;
        cropOption.imagePath = path;
        cropOption.showResume = showResume;
        cropOption.showRotate = showRotate;

        // Static assignment, so the most recent delegate receives all crop events.
        Crop.cropActionListener = this;
        // 开启图片裁剪界面
        Crop.startCrop(activity,cropOption);

    }

    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public void onClickResume(final Activity activity) {

        final MethodChannel.Result resultCallback =
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        // Starts true, so a reply that is not a Map, such as null, counts as
                        // success and makes no activity callback.
                        boolean isSuccess = true;
                        if(result instanceof Map) {
                            // Unchecked cast; the values are assumed to be Strings.
                            Map<String,String> data = (Map<String, String>) result;
                            if(data.containsKey("imagePath")) {
                                String imagePath = data.get("imagePath");
                                // The activity checks skip the callback if the screen was closed
                                // while Dart was working.
                                if(!activity.isFinishing()) {
                                    if(activity instanceof CropActivity) {
                                        // A present key with a null value triggers neither success
                                        // nor error.
                                        if(imagePath != null) {
                                            ((CropActivity)activity).onResumeSuccess(imagePath);
                                        }
                                    }
                                }
                            } else {
                                // A map without "imagePath" counts as failure.
                                isSuccess = false;
                            }
                        }

                        if(!isSuccess) {
                            if(!activity.isFinishing()) {
                                if(activity instanceof CropActivity) {
                                    ((CropActivity)activity).onResumeError();
                                }
                            }
                        }
                    }

                    @Override
                    public void error(String s, String s1, Object o) {
                        // An error reply from Dart is reported to the screen like a failed map.
                        if(!activity.isFinishing()) {
                            if(activity instanceof CropActivity) {
                                ((CropActivity)activity).onResumeError();
                            }
                        }
                    }

                    @Override
                    public void notImplemented() {
                        // Only logs; no callback is made to the activity.
                        Log.e("Crop","没有实现");
                    }
                };

        // Asks Dart for a replacement image and expects a reply such as {"imagePath": path}.
        channel.invokeMethod("resume",null,resultCallback);

    }

    @Override
    public void onClickCancel(Activity activity) {
        // The activity is finished before the reply is sent.
        activity.finish();

        Map<String,String> result = new HashMap<>();
        result.put("type","cancel");

        // Any exception thrown while replying is caught and ignored.
        try {
            pendingResult.success(result);
        } catch (Exception e) {

        }

    }

    @Override
    public void onClickDone(Activity activity, String path, CropRect cropRect, int rotateDegree) {
        activity.finish();

        // Example reply: {type: done, success: true, path: .../crop/crop_img_<millis>.jpg, x:
        // 12.0, y: 40.0, w: 300.0, h: 300.0, deg: 90}; the coordinates are doubles because
        // CropRect stores doubles.
        Map<String,Object> result = new HashMap<>();
        result.put("type","done");
        result.put("success",true);
        result.put("path",path);
        result.put("x",cropRect.x);
        result.put("y",cropRect.y);
        result.put("w",cropRect.width);
        result.put("h",cropRect.height);
        result.put("deg",rotateDegree);

        // As with cancel, any exception thrown while replying is ignored.
        try {
            pendingResult.success(result);
        } catch (Exception e) {

        }
    }

}
