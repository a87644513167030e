package io.presage.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import io.presage.config.PresageParams;

/**
 * The creative's "sdk" object: it reads the device info the SDK sends the server.
 */
public class DeviceBridge {

    private final Context context;
    private final PresageParams params;

    public DeviceBridge(Context context, PresageParams params) {
        this.context = context;
        this.params = params;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // String.valueOf turns null device info into the string "null", so JavaScript never gets
        // null.
        return String.valueOf(params.getDeviceInfo());
    }
}
