package io.presage.bridge;

import android.webkit.JavascriptInterface;

import io.presage.ads.Ad;
import io.presage.util.MainThreadRunner;

/**
 * The creative's "ad" object: it sends the ad's events ("close", "reward", or the name of one of
 * the ad's actions).
 */
public class AdBridge {

    private final Ad ad;

    public AdBridge(Ad ad) {
        this.ad = ad;
    }

    @JavascriptInterface
    public void sendEvent(final String event) {
        // JavaScript calls arrive on a background thread, so the ad's event is run on the UI
        // thread.
        MainThreadRunner.runOnUi(new Runnable() {
            @Override
            public void run() {
                ad.sendEvent(event);
            }
        });
    }
}
