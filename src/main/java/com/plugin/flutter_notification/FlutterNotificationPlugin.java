/*
 * Bridges Flutter and the task notification service over two channels. Calls on
 * "flutter_notification" start or stop TaskNotificationService, or broadcast new counts to that
 * service's receiver inside this package. Listening on "flutter_notification_to_flutter" registers
 * a receiver for the notification's click broadcasts. Each click brings the host activity forward
 * and emits true for the get-order button or false for the notification body. The receiver and the
 * event sink it holds live from onListen until onCancel.
 */
package com.plugin.flutter_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterNotificationPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private Context context;

    private String activityName = "";

    NotificationToFlutterReceiver receiver;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        new FlutterNotificationPlugin(registrar);
    }

    private MethodChannel methodChannel;

    private EventChannel eventChannel;

    public FlutterNotificationPlugin(PluginRegistry.Registrar registrar) {
        this.context = registrar.context();
        // Needs the registrar to have an activity; its class name is kept so goToHostActivity can
        // relaunch that activity from a broadcast.
        this.activityName = registrar.activity().getClass().getName();
        methodChannel = new MethodChannel(registrar.messenger(), "flutter_notification");
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(registrar.messenger(), "flutter_notification_to_flutter");
        eventChannel.setStreamHandler(this);
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        if ("startNotification".equals(call.method)) {
            Intent intent = new Intent(context, TaskNotificationService.class);
            context.startService(intent);
            result.success(true);
        }

        if ("stopNotification".equals(call.method)) {
            Intent intent = new Intent(context, TaskNotificationService.class);
            context.stopService(intent);
            result.success(true);
        }


        if("refreshNotification".equals(call.method)){
            // Both arguments must arrive as integers; a missing one fails on unboxing before
            // anything is sent.
            int acceptCount = call.argument("accept_count");
            int pendingCount = call.argument("pending_count");

            Intent intent = new Intent(TaskNotificationService.TaskNotificationReceiver.REFRESH_DATA);
            // Restricts delivery to this app. The broadcast reaches the service's receiver only
            // while TaskNotificationService is running, since that receiver is registered in the
            // service's onCreate.
            intent.setPackage(context.getPackageName());

            Bundle bundle = new Bundle();
            bundle.putInt("accept_count",acceptCount);
            bundle.putInt("pending_count",pendingCount);

            intent.putExtras(bundle);

            context.sendBroadcast(intent);
            result.success(true);


        }


    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Registers only when no receiver exists, so there is no duplicate registration; a second
        // listen with no onCancel in between keeps the first sink.
        if(receiver == null){
            receiver = new NotificationToFlutterReceiver(events);
            IntentFilter filter = new IntentFilter();
            filter.addAction(NotificationToFlutterReceiver.GET_ORDER_OPT);
            filter.addAction(NotificationToFlutterReceiver.GO_GOOGKER_MAIN);
            // Not exported, so it takes the app's own notification PendingIntent broadcasts but
            // not intents from other apps.
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        if(receiver != null){
            context.unregisterReceiver(receiver);
            // Clearing the field lets the next onListen register a fresh receiver bound to the new
            // sink.
            receiver = null;
        }
    }

    /**
     * 折叠状态栏
     */
    public void collapseStatusBar(Context context) {
        // Looks up the status bar service by its string name and calls its collapse method
        // reflectively: "collapse" up to API 16, "collapsePanels" after. Any reflection failure is
        // only logged.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {// API 16 及以下
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收通知栏广播并转发给 Flutter
     */
    public class NotificationToFlutterReceiver extends BroadcastReceiver{

        public static final String GET_ORDER_OPT = "getOrderOption";
        public static final String GO_GOOGKER_MAIN = "goGoogkerMain";


        private EventChannel.EventSink eventSink;

        public NotificationToFlutterReceiver(EventChannel.EventSink eventSink){
            this.eventSink = eventSink;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            switch (action){
                case GET_ORDER_OPT:
                    // Brings the host activity forward before emitting true, then closes the
                    // notification shade.
                    goToHostActivity();
                    eventSink.success(true);
                    // 去抢单
                    collapseStatusBar(context);
                    break;

                case GO_GOOGKER_MAIN:
                    goToHostActivity();
                    eventSink.success(false);
                    break;
            }

        }

        private void goToHostActivity(){
            Intent intent = new Intent();
            // Uses the plugin's stored context and activity class name, not the receiver's
            // context; NEW_TASK is set because the start comes from a non-activity context.
            intent.setClassName(context.getPackageName(),activityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }







}
