/*
 * Contract for an object that supplies an activity's FrameLayout and its layout parameters. It
 * receives the resume, pause, close and destroy calls, and exposes fullscreen switching and a
 * Hideable mode.
 */
package io.presage.activities.helper;

import android.widget.FrameLayout;

import io.presage.lifecycle.Hideable;

public interface ActivityHelper {
    public FrameLayout getLayout();

    public FrameLayout.LayoutParams getLayoutParams();

    public void onResume();

    public void onPause();

    public void close();

    public void onDestroy();

    public void setFullscreen(boolean fullscreen);

    public Hideable getMode();
}
