/*
 * Turns incoming IM messages into status-bar notifications plus sound and vibration. The
 * constructor subscribes messageListener to IMMessageEvent, but init must run before any message
 * or resume arrives. It supplies the Application, icon, NotificationManager, channel, saved
 * settings and Foreground tracking that later calls use. Each new message passes through
 * shouldNotifier and then showNotifier, which builds the notification, assigns a per-peer id and
 * plays alerts. Foreground calls reset on every activity resume, and tapping a notification
 * broadcasts to IMNotificationReceiver.
 */
package com.selbelia.notify;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.im.IMProfileManager;
import com.im.event.IMMessageEvent;
import com.im.event.IMMessageListener;
import com.im.model.IMConversationType;
import com.im.model.IMCustomMessage;
import com.im.model.IMGroupSystemMessage;
import com.im.model.IMGroupTipsMessage;
import com.im.model.IMMessage;
import com.im.model.IMProfile;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 消息通知管理器
 */
public class IMNotifier {

    private static IMNotifier INSTANCE;
    /**
     * Summary templates that init copies into msgs; the last one takes a contact count at %1 and a
     * message count at %2.
     */
    private static final String[] msg_ch = {"发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息", "发来一个视频", "发来一个文件", "%1个联系人发来%2条消息",};

    private String[] msgs;
    private Application application;
    private int icon;
    private String appName;
    private String packageName;

    private IMNotifier() {
        // Field initializers run before this body, so messageListener is already set when it is
        // registered.
        IMMessageEvent.getInstance().addIMMessageListener(messageListener);
    }

    /**
     * 初始化通知管理
     *
     * @param application 全局Application
     */
    public void init(Application application) {
        this.application = application;
        this.icon = getIcon(application);
        Foreground.init(application);
        msgs = msg_ch;
        notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.appName = (String) application.getPackageManager().getApplicationLabel(application
                .getApplicationInfo());
        this.packageName = application.getApplicationInfo().packageName;
        // Uses appName as the channel name, so it must follow the label lookup above.
        createNotificationChannel(notificationManager);
        // Overwrites the default-true flags with the values saved by messageNotifySet.
        getMessageNotifySet();
    }

    private void createNotificationChannel(NotificationManager notificationManager) {
        // Channels exist only from API 26; older versions rely on the builder's priority instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel =
                new NotificationChannel("新消息通知", appName,
                        NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription("App收到聊天消息时使用的通知类别");
        channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
        channel.setShowBadge(true);//设置显示角标
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置锁屏可见
        // The channel itself is silent and does not vibrate; messageAlertOperation plays both, so
        // the user settings and the one-second throttle apply.
        channel.setSound(null, null);//设置静音
        channel.enableLights(true);//设置闪灯
        channel.enableVibration(false);

        notificationManager.createNotificationChannel(channel);
    }

    private NotificationManager notificationManager = null;
    private int cancleId = 3098;// 取消通知id
    private int notifyId = 3099;// 通知Id
    private int notificationNum = 0;
    private Set<String> fromUser = new LinkedHashSet<>();
    /**
     * Maps each conversation peer to its notification id, so later messages from that peer replace
     * its earlier notification.
     */
    private Map<String, Integer> peerNotifyIds = new LinkedHashMap<>();

    /**
     * Lazy singleton without locking; the first call also registers the message listener.
     */
    public static IMNotifier getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IMNotifier();
        }
        return INSTANCE;
    }

    /**
     * Time of the last alert, read by messageAlertOperation to throttle sound and vibration.
     */
    private long sysTime = 0;
    //设置
    private boolean isNotify = true;
    private boolean isOpenSound = true;
    private boolean isOpenVibration = true;

    /**
     * 消息通知设置
     *
     * @param isNotify        是否开启消息通知
     * @param isOpenSound     是否开启声音通知
     * @param isOpenVibration 是否开启振动通知
     */
    public void messageNotifySet(boolean isNotify, boolean isOpenSound, boolean isOpenVibration) {
        this.isNotify = isNotify;
        this.isOpenSound = isOpenSound;
        this.isOpenVibration = isOpenVibration;
        // application is set only by init, so this must be called after it; apply writes
        // asynchronously.
        SharedPreferences preferences = application.getSharedPreferences("message_notify_set", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify", this.isNotify);
        editor.putBoolean("sound", this.isOpenSound);
        editor.putBoolean("vibration", this.isOpenVibration);
        editor.apply();
    }

    private void getMessageNotifySet() {
        SharedPreferences preferences = application.getSharedPreferences("message_notify_set", Context.MODE_PRIVATE);
        isNotify = preferences.getBoolean("notify", true);
        isOpenSound = preferences.getBoolean("sound", true);
        isOpenVibration = preferences.getBoolean("vibration", true);
    }

    private boolean shouldNotifier(IMMessage message) {
        Log.e("TIM", "收到消息");
        if (!isOpenMessage()) {
            return false;
        }
        // Null, own, command custom, group tip and group system messages never notify.
        if (message != null && !message.isSelf()) {
            if (message instanceof IMCustomMessage) {
                if (((IMCustomMessage) message).isCMDMessage()) {
                    return false;
                }
            }
            //过滤群通知
            if (message instanceof IMGroupTipsMessage) {
                return false;
            }
            //过滤群系统消息
            if (message instanceof IMGroupSystemMessage) {
                return false;
            }

            if (!Foreground.get().isForeground()) {
                return true;
            }

            // In the foreground, a notification is wanted only when the most recently created live
            // activity is not the host activity; with none tracked, nothing is shown.
            boolean update = Foreground.get().topIsHostActivity();
            return !update;
        }
        return false;
    }

    /**
     * isTop receives Foreground.isForeground(): in the foreground only sound and vibration play,
     * and in the background the notification is posted as well.
     */
    private void showNotifier(IMMessage message, boolean isTop) {
        Log.e("TIM", "通知栏显示消息");

        NotificationCompat.Builder builder = showDefaultModelNotification(
                message, isTop);
        // 弹出消息
        int notifyId = 0;
        // The first message from a peer takes the next id: peer A gets 3099 and B gets 3100, and
        // another message from A reuses 3099 and replaces A's notification.
        if (!peerNotifyIds.containsKey(message.getConversationPeer())) {
            notifyId = this.notifyId;
            this.notifyId++;
            peerNotifyIds.put(message.getConversationPeer(), notifyId);
        } else {
            notifyId = peerNotifyIds.get(message.getConversationPeer());
        }
        messageAlertOperation();
        if (!isTop) {
            notificationManager.notify(notifyId, builder.build());// 通过通知管理器来发起通知。如果id不同，则每click，在status哪里增加一个提示
        }
    }

    private boolean isOpenMessage() {
        return isNotify;
    }

    /**
     * 通知栏
     */
    private NotificationCompat.Builder showDefaultModelNotification(
            IMMessage message, boolean isTop) {
        String title = message.getName();
        String contentText = message.getSummary();
        IMProfileManager profileManager = IMProfileManager.getInstance();
        // The profile name wins as title; a group without a profile gets a fixed group label, and
        // group content is prefixed with the sender name.
        IMProfile imProfile = profileManager.getIMProfile(message.getConversationType() == IMConversationType.C2C, message.getConversationPeer());
        if (imProfile != null) {
            title = imProfile.getName();
        } else if (message.getConversationType() == IMConversationType.Group) {
            title = "群聊";
        }
        if (message.getConversationType() == IMConversationType.Group) {
            contentText = message.getName() + ":" + contentText;
        }
        // setChannelId below replaces the appName channel id given here with the id of the channel
        // created in init.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                application, appName);

        Intent intent1 = new Intent(application, IMNotificationReceiver.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("peer", message.getConversationPeer());
        bundle.putString("type", message.getConversationType().name());
        bundle.putString("msgType", message.getMessageType().getType());
        // Extras travel as a JSON string, and IMNotificationReceiver.getMap turns them back into a
        // map.
        if (message.getExtra() != null) {
            bundle.putString("extra", new JSONObject(message.getExtra()).toString());
        }
        intent1.putExtras(bundle);

        // A tap broadcasts intent1 to IMNotificationReceiver rather than opening an activity
        // directly.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(title).setContentText(contentText).setContentIntent(pendingIntent).setTicker(contentText).setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(System.currentTimeMillis()).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setChannelId("新消息通知").setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSmallIcon(icon);
        return builder;
    }

    /**
     * 重置通知栏
     */
    public void reset() {
        // Clears the per-peer ids and counters and cancels every notification of this app; the
        // next new peer gets id 2098.
        notificationNum = 0;
        fromUser.clear();
        notifyId = 2098;
        peerNotifyIds.clear();
        notificationManager.cancelAll();
    }

    /**
     * 最近消息提醒
     */
    private void messageAlertOperation() {
        // Sound and vibration play only when more than 1000 ms have passed since sysTime. Because
        // sysTime moves on every call while either alert is enabled, messages at 0, 800 and 1600
        // ms alert only at 0, since each later gap is 800 ms.
        long currsysTime = System.currentTimeMillis();
        long selTime = Math.abs(sysTime - currsysTime);
        if (selTime > 1000) {
            if (isOpenVibration) {
                playVibration(application);
            }
            if (isOpenSound) {
                playSystemVoice(application);
            }
        }
        if (isOpenVibration || isOpenSound) {
            sysTime = currsysTime;
        }
    }

    private IMMessageListener messageListener = new IMMessageListener() {

        @Override
        public boolean onNewMessage(IMMessage message) {
            //消息过滤
            if (shouldNotifier(message)) {
                showNotifier(message, Foreground.get().isForeground());
            }
            return false;
        }

        @Override
        public void onNewSystemMessage(IMMessage message) {

        }

        @Override
        public void onUpdateMessage(IMMessage message) {

        }
    };

    private void destory() {
        if (messageListener != null) {
            IMMessageEvent.getInstance().removeIMMessageListener(messageListener);
        }
    }

    /**
     * 播放系统声音
     */
    private void playSystemVoice(Context context) {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone mRingtone = RingtoneManager.getRingtone(context,
                    notification);
            mRingtone.play();
        }
    }

    /**
     * 播放系统震动
     */
    private void playVibration(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Waits 200 ms, vibrates 300 ms, pauses 100 ms and vibrates 300 ms; repeat index -1
            // plays the pattern once.
            long[] pattern = new long[]{200, 300, 100, 300};
            vibrator.vibrate(pattern, -1);
        }
    }


    /**
     * Reads the icon resource from the application info, or returns 0 if the package cannot be
     * found.
     */
    private synchronized int getIcon(Context context) {
        ApplicationInfo info;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
