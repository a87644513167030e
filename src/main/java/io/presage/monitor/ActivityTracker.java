/*
 * Counts the application's started activities by the hash of each one's intent and tracks which
 * one is resumed, as Application.ActivityLifecycleCallbacks. The start listener fires when the
 * count goes from empty to one, and the stop listener fires when it drops back to empty.
 * getResumedHash is non-zero while an activity is resumed. Lifecycle callbacks arrive on the main
 * thread, and the list is a plain ArrayList.
 */
package io.presage.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.presage.util.DeviceUtils;
import io.presage.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ActivityTracker.class.getSimpleName();

    private StartListener startListener;
    private StopListener stopListener;

    /**
     * Hashes of started activities.
     */
    private List<Integer> startedHashes = new ArrayList<>();

    /**
     * Hash of last resumed activity or 0
     */
    private int resumedHash = 0;

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    int getResumedHash() {
        return resumedHash;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(TAG, String.format("%s started.", activity.getClass().getName()));

        startedHashes.add(activity.getIntent().hashCode());

        // Example: A starts (size 1, first start). Opening B starts B (size 2) before A stops
        // (size 1), so no event fires between them. When DeviceUtils.isRestricted is true, the
        // hash is still added but no start event fires.
        if (startedHashes.size() == 1 && !DeviceUtils.isRestricted(activity.getApplicationContext())) {
            // check if this is Activity who started this session
            if (startListener != null) {
                startListener.onFirstStart(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, String.format("%s resumed", activity.getClass().getName()));
        resumedHash = activity.getIntent().hashCode();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, String.format("%s paused", activity.getClass().getName()));
        // Only the activity that set resumedHash can clear it, so a late pause from another
        // activity keeps the current value.
        if (activity.getIntent().hashCode() == resumedHash) {
            resumedHash = 0;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, String.format("%s stopped", activity.getClass().getName()));

        // Integer.valueOf selects remove(Object); a plain int would be taken as an index.
        startedHashes.remove(Integer.valueOf(activity.getIntent().hashCode()));

        // The activity passed on is the last one to stop.
        if (startedHashes.isEmpty() && stopListener != null) {
            stopListener.onAllStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    public interface StartListener {
        void onFirstStart(Activity activity);
    }

    public interface StopListener {
        void onAllStopped(Activity activity);
    }
}
