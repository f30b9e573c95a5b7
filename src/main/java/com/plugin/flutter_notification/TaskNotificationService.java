/*
 * Foreground service that keeps an ongoing notification showing two counts. onCreate registers a
 * package-internal receiver for REFRESH_DATA broadcasts. sendCustomNotification then picks a dark
 * or light custom layout from NotificationUtil and wires its tap and its get-order button to
 * broadcasts handled by FlutterNotificationPlugin. It then starts the service in the foreground
 * under id 100. The receiver writes new counts into the same RemoteViews and reposts id 100
 * through the kept builder, so sendCustomNotification must have run first.
 */
package com.plugin.flutter_notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class TaskNotificationService extends Service {

    RemoteViews remoteViews;

    NotificationManager notificationManager;

    NotificationCompat.Builder builder;

    TaskNotificationReceiver receiver;

    //  背景是否是黑色
    boolean isBlackColor = false;

    //是否显示通知
    boolean isShowNotify = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the notification is built; both run on the main thread, so no refresh
        // is handled before remoteViews and builder are set.
        if (receiver == null) {
            receiver = new TaskNotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TaskNotificationReceiver.REFRESH_DATA);
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        sendCustomNotification(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    public void sendCustomNotification(Context ctx) {

        // Prevents building and posting the notification twice within one service instance.
        if (isShowNotify) return;

        isShowNotify = true;

        builder = new NotificationCompat.Builder(this, "googke_task_notice");
        builder.setSmallIcon(R.mipmap.ic_googker_logo);

        isBlackColor = NotificationUtil.getInstance().isDarkNotificationBar(ctx);

        if (isBlackColor) {
            remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.view_custom_notification_dark);
        } else {
            remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.view_custom_notification_white);
        }

        builder.setCustomContentView(remoteViews);

        // 单击通知
        Intent intentClick = new Intent(FlutterNotificationPlugin.NotificationToFlutterReceiver.GO_GOOGKER_MAIN);
        intentClick.setPackage(ctx.getPackageName());
        // Different actions and request codes (2 and 4) keep the two broadcast PendingIntents
        // distinct; setPackage keeps both inside this app.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(ctx, 2, intentClick, 0);
        builder.setContentIntent(pendingIntentClick);


        Intent intentGetOrder = new Intent(FlutterNotificationPlugin.NotificationToFlutterReceiver.GET_ORDER_OPT);
        intentGetOrder.setPackage(ctx.getPackageName());
        PendingIntent getOrderPendingIntent = PendingIntent.getBroadcast(ctx, 4, intentGetOrder, 0);
        remoteViews.setOnClickPendingIntent(R.id.icGetView, getOrderPendingIntent);

        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);


        notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on API 26 and later with the same id the builder uses, silent and without
            // lights or vibration, before the notification is posted.
            NotificationChannel notificationChannel = new NotificationChannel("googke_task_notice", "googke_task_notice", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 100 is shared with the receiver's notify, so refreshes replace this notification
        // instead of adding another.
        startForeground(100, builder.build());
    }


    /**
     * 用于接收数据变化
     */
    public class TaskNotificationReceiver extends BroadcastReceiver {

        public static final String REFRESH_DATA = "refreshData";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if (action.equals(REFRESH_DATA)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The plugin stores both counts with putInt; a missing key yields null and
                    // fails on unboxing.
                    int accept = (Integer) bundle.get("accept_count");
                    int pending = (Integer) bundle.get("pending_count");
                    // 刷新数据
                    remoteViews.setTextViewText(R.id.acceptCount, String.valueOf(accept));
                    remoteViews.setTextViewText(R.id.pendingCount, String.valueOf(pending));
                    // Rebuilding from the same builder carries the updated RemoteViews into the
                    // reposted notification.
                    notificationManager.notify(100, builder.build());
                }
            }
        }
    }
}
