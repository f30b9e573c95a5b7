/*
 * Flutter plugin that exposes the "activity/MyApp" method channel, set up when the plugin is
 * attached to an engine and cleared on detach. The activity field follows the ActivityAware
 * callbacks and is null between detach and reattach. "moveToTask" sends the activity's task to the
 * background when an activity is attached. "reboot" starts MainActivity in a new task through a
 * PendingIntent. Any other method answers notImplemented.
 */
package com.solbedor.gongke;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MyAppPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    MethodChannel channel;
    Activity activity;

    private void setupMethodChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "activity/MyApp");
        channel.setMethodCallHandler(this);
    }

    private void tearDownChannel() {
        // Removing the handler stops the messenger from routing calls to this instance.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    public MyAppPlugin() {
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("moveToTask".equals(call.method)) {
            if (activity != null) {
                // Passing true moves the task back even when this activity is not its root.
                activity.moveTaskToBack(true);
            }
            result.success(null);
        } else if ("reboot".equals(call.method)) {
            // Uses the attached activity as the context for the intent and the PendingIntent, so
            // an activity must be attached.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, intent, 0);
            try {
                restartIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            // Replies success even if sending was cancelled; the exception is only logged.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        setupMethodChannel(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        tearDownChannel();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
