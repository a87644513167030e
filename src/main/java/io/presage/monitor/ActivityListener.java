/*
 * Receives foreground, background and home-key events; ActivityMonitor may pass a null activity.
 */
package io.presage.monitor;

import android.app.Activity;

public interface ActivityListener {
    void onForeground(Activity activity);

    void onBackground(Activity activity);

    void onHomeKey(Activity activity);
}
