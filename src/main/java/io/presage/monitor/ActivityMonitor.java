/*
 * Turns the application's activity lifecycle and the system home-key broadcast into foreground,
 * background and home-key events for the listener. start builds an ActivityTracker and reports
 * foreground at once, with a null activity, if the process is already foreground. It hooks the
 * tracker's first-start and all-stopped callbacks to onForeground and onBackground. Then it
 * registers the tracker and a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. Home-key presses are
 * passed on only while one of the app's activities is resumed.
 */
package io.presage.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.presage.util.Logger;

import java.util.List;

public class ActivityMonitor extends MonitorBase {
    public static final String TAG = ActivityMonitor.class.getSimpleName();

    /**
     * receiver for HOME key
     */
    private BroadcastReceiver homeKeyReceiver;

    private ActivityTracker tracker;

    private Application application;

    public ActivityMonitor(Application app, ActivityListener listener) {
        super(listener);
        this.application = app;
    }

    /**
     * register for common activity lifecycle callbacks and then register receiver for home key event
     */
    @Override
    public void start() {
        tracker = new ActivityTracker();

        // Activities started before the tracker is registered are not in its list. The next
        // activity to start is then still a first start, so onForeground can follow this
        // null-activity call.
        if (isAppInForeground() && listener != null) {
            listener.onForeground(null);
        }

        // Listeners are set before registration so no lifecycle callback arrives without them.
        tracker.setStartListener(new ActivityTracker.StartListener() {
            @Override
            public void onFirstStart(Activity activity) {
                Logger.debug(TAG, String.format("onEnter %s", activity.getClass().getName()));
                if (listener != null) {
                    listener.onForeground(activity);
                }
            }
        });

        tracker.setStopListener(new ActivityTracker.StopListener() {
            @Override
            public void onAllStopped(Activity activity) {
                listener.onBackground(activity);
            }
        });

        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra("reason");
                    // Only the reason value "homekey" counts; any other reason is ignored.
                    if ("homekey".equals(reason)) {
                        /**
                         * only check if any Activity been resumed
                         */
                        if (tracker.getResumedHash() != 0) {
                            Logger.debug(TAG, "Home key pressed from one of our activities");
                            listener.onHomeKey(null);
                        }
                    }
                }
            }
        };

        application.registerActivityLifecycleCallbacks(tracker);

        // A failed registration is only logged; lifecycle tracking keeps working without home-key
        // events.
        try {
            application.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            Logger.error(TAG, "register ACTION_CLOSE_SYSTEM_DIALOGS error", e);
        }
    }


    /**
     * check if application process is running in foreground
     *
     * @return whether an application process is running in foreground
     */
    private boolean isAppInForeground() {
        // Matches any process whose name contains the package name, so another process of the same
        // app counts too. A null list from getRunningAppProcesses gives false.
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : procInfos) {
                if (appInfo.processName.contains(application.getPackageName())
                        && appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

}
