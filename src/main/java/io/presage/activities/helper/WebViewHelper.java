package io.presage.activities.helper;

import android.view.WindowManager;
import android.widget.FrameLayout;

import io.presage.activities.PresageActivity;
import io.presage.ads.AdOptions;
import io.presage.formats.host.ActivityFormat;
import io.presage.lifecycle.Hideable;
import io.presage.util.ViewUtil;

/**
 * Shows an ActivityFormat's web views in the activity, and dismisses the ad when the activity
 * closes.
 */
public class WebViewHelper implements ActivityHelper {

    private final ActivityHelperFactory.HelperType type;
    private final PresageActivity activity;
    private final ActivityFormat format;
    private final AdOptions options;
    private boolean closed;

    public WebViewHelper(ActivityHelperFactory.HelperType type, PresageActivity activity, ActivityMarker marker,
            AdOptions options) {
        this.type = type;
        this.activity = activity;
        // The marker must be an ActivityFormat. Any other marker throws ClassCastException.
        this.format = (ActivityFormat) marker;
        this.options = options;
        // The activity is set before show, so the format has it while showing.
        format.setActivity(activity);
        format.show();
    }

    @Override
    public FrameLayout getLayout() {
        // The activity's content frame.
        return activity.findViewById(android.R.id.content);
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return ViewUtil.createFullScreenParams();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void close() {
        // Runs only once: back press and onDestroy both call close, so dismiss happens at most
        // once.
        if (!closed) {
            closed = true;
            format.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public Hideable getMode() {
        // Always null, so callers must accept a null mode.
        return null;
    }
}
