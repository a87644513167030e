package io.presage.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.presage.activities.helper.ActivityHelper;
import io.presage.activities.helper.ActivityHelperFactory;
import io.presage.activities.helper.ActivityMarker;
import io.presage.ads.AdOptions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity an ad is shown in: its helper shows the ad that started it and gets its
 * lifecycle calls.
 */
public class PresageActivity extends Activity {

    private static final String EXTRA_MARKER = "marker";

    /**
     * Markers wait here between start and onCreate, because the marker object is not put in the
     * intent itself.
     */
    private static final Map<String, ActivityMarker> pending = new ConcurrentHashMap<String, ActivityMarker>();

    private ActivityHelper helper;

    /** Starts the activity for what marker shows. */
    public static void start(Context context, ActivityMarker marker) {
        // A random id per start, so two ads started in a row do not overwrite each other's marker.
        String id = UUID.randomUUID().toString();
        pending.put(id, marker);
        Intent intent = new Intent(context, PresageActivity.class);
        intent.putExtra(EXTRA_MARKER, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_MARKER);
        // Removed on first read. A recreated activity gets the same intent, finds no marker, and
        // finishes.
        ActivityMarker marker = id == null ? null : pending.remove(id);
        if (marker != null) {
            helper = ActivityHelperFactory.getInstance().createHelper(this, marker, new AdOptions());
        }
        // Also covers the factory returning no helper for the marker.
        if (helper == null) {
            finish();
            return;
        }
        helper.setFullscreen(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (helper != null) {
            helper.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The helper pauses before the activity's own onPause.
        if (helper != null) {
            helper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (helper != null) {
            // Back closes the ad through the helper and does not finish the activity here.
            helper.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (helper != null) {
            // Runs the helper's teardown before the activity is destroyed.
            helper.onDestroy();
        }
        super.onDestroy();
    }
}
