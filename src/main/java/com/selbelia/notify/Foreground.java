/*
 * Tracks, through one shared lifecycle-callback instance that init registers, whether the app is
 * showing and which activity class was most recently created and not yet destroyed. The notifier
 * asks isForeground and topIsHostActivity whether to post a notification, and the click receiver
 * launches the name stored by setHostActivity. Going to the background is decided late: a pause
 * schedules a check that a following resume cancels.
 */
package com.selbelia.notify;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听应用生命周期变化
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance = new Foreground();
    private static String TAG = Foreground.class.getSimpleName();
    private List<String> activityList = new ArrayList<>();
    private String hostActivityName;

    private Foreground() {
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground get() {
        return instance;
    }

    /**
     * 设置宿主activity,通知将跳转到此activity
     *
     * @param hostActivityName 宿主 Activity Name
     */
    public void setHostActivity(String hostActivityName) {
        this.hostActivityName = hostActivityName;
    }

    /**
     * 获取宿主Activity Name
     */
    public String getHostActivityName() {
        return this.hostActivityName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The newest creation goes to index 0, so the list is ordered by creation, not by which
        // activity is currently resumed.
        this.activityList.add(0, activity.getClass().getName());
    }

    /**
     * top的Activity是否为宿主Activity
     *
     * @return true 是
     */
    public boolean topIsHostActivity() {
        if (activityList != null && activityList.size() > 0) {
            return hostActivityName != null && hostActivityName.equals(activityList.get(0));
        }
        // With no tracked activity the answer is true, so the notifier posts nothing while the app
        // is in the foreground.
        return true;
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        // List.remove(Object) drops the first match, which is the most recently created instance
        // of that class.
        activityList.remove(activity.getClass().getName());
    }

    private final int CHECK_DELAY = 500;
    private boolean foreground = false, paused = true;

    private Handler handler = new Handler();
    private Runnable check;

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null)
            handler.removeCallbacks(check);
        // Paused at t=0 and another activity resumed at about 100 ms: the resume removes this
        // check and foreground stays true. With no resume within 500 ms, the check flips
        // foreground to false.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");
                } else {
                    Log.i(TAG, "still foreground");

                }

            }
        }, CHECK_DELAY);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        foreground = true;
        // Every resume cancels all posted notifications and restarts per-peer id assignment.
        IMNotifier.getInstance().reset();
        if (check != null)
            handler.removeCallbacks(check);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
