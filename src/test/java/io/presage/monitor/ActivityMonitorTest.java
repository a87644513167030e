package io.presage.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Foreground is reported once while any activity is started; background is reported only when none
 * is.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMonitorTest {

    @Test
    public void reportsForegroundAndBackgroundAsActivitiesStartAndStop() {
        final List<String> events = new ArrayList<>();
        new ActivityMonitor(RuntimeEnvironment.getApplication(), new ActivityListener() {
            @Override
            public void onForeground(Activity activity) {
                // Records only whether an activity was given, so the first null call can be told
                // apart.
                events.add("foreground " + (activity == null ? null : "activity"));
            }

            @Override
            public void onBackground(Activity activity) {
                events.add("background");
            }

            @Override
            public void onHomeKey(Activity activity) {
                events.add("home");
            }
        }).start();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // first is still started, so stopping second must not report background.
        second.stop();
        // Only now is no activity started, which gives the single background event; no home event
        // is expected.
        first.pause().stop();

        // The process is already in the foreground when the monitor starts (no activity known).
        assertEquals(Arrays.asList("foreground null", "foreground activity", "background"), events);
    }
}
