package io.presage.ads;

import android.content.Context;

/**
 * An ad for one ad unit.
 */
public class BaseAd {

    private final Context context;
    private final String adUnitId;

    public BaseAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public Context getContext() {
        return context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
