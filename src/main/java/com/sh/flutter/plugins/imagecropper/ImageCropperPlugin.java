/*
 * Connects Dart's image cropper calls to a delegate. registerWith makes the method channel on the
 * registrar's messenger and installs a handler that holds that channel and a delegate built on the
 * registrar's activity. cropImage calls go to the delegate, and other methods get notImplemented.
 */
package com.sh.flutter.plugins.imagecropper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class ImageCropperPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Channel name that Dart must use for its calls to reach this handler.
     */
    private static final String CHANNEL = "com.sh.flutter.plugins.imagecropper";

    private final MethodChannel channel;
    private final ImageCropperDelegate delegate;

    private ImageCropperPlugin(MethodChannel channel, ImageCropperDelegate delegate) {
        this.channel = channel;
        this.delegate = delegate;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        // The delegate keeps the activity that is current at registration time.
        channel.setMethodCallHandler(new ImageCropperPlugin(channel, new ImageCropperDelegate(registrar.activity())));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("cropImage")) {
            // The delegate keeps the channel to ask Dart for "resume" later.
            delegate.startCrop(channel, call, result);
        } else {
            // Any method name other than cropImage is answered as not implemented.
            result.notImplemented();
        }
    }
}
