package io.presage.bridge;

import android.webkit.JavascriptInterface;

import io.presage.config.PresageParams;
import io.presage.util.MainThreadRunner;
import io.presage.view.ManagedViewContainer;

/**
 * The creative's "layout" object: it hides the loading spinner and removes views by name.
 */
public class LayoutBridge {

    private final ManagedViewContainer layout;
    private final PresageParams params;

    public LayoutBridge(ManagedViewContainer layout, PresageParams params) {
        this.layout = layout;
        this.params = params;
    }

    @JavascriptInterface
    public void hideProgress() {
        // JavaScript calls arrive on a background thread, and views may only be changed on the UI
        // thread.
        MainThreadRunner.runOnUi(new Runnable() {
            @Override
            public void run() {
                layout.hideProgress();
            }
        });
    }

    @JavascriptInterface
    public void removeView(final String name) {
        MainThreadRunner.runOnUi(new Runnable() {
            @Override
            public void run() {
                // name is the name the view was registered under in the container.
                layout.removeManagedView(name);
            }
        });
    }
}
