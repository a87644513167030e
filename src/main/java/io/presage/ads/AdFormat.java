package io.presage.ads;

import android.content.Context;

import io.presage.config.PresageParams;

/**
 * A way to put an ad on screen (an activity or a window); it tells its listener when the ad is
 * shown, dismissed or rewards the user.
 */
public abstract class AdFormat {

    public interface Listener {
        void onShown();

        void onDismissed();

        void onRewarded();
    }

    protected Context context;
    protected Ad ad;
    protected PresageParams presageParams;
    private Listener listener;

    /**
     * Must be called before show. It makes this format the ad's host, so ad events reach onEvent.
     */
    public void init(Context context, Ad ad, PresageParams presageParams, Listener listener) {
        this.context = context;
        this.ad = ad;
        this.presageParams = presageParams;
        this.listener = listener;
        ad.setHost(this);
    }

    public abstract void show();

    public abstract void dismiss();

    protected void onShown() {
        // With no listener, shown and dismissed are not reported.
        if (listener != null) {
            listener.onShown();
        }
    }

    protected void onDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /** "close" dismisses the ad; "reward" rewards the user. */
    void onEvent(String event) {
        // Other event names do nothing here, because the ad's own actions have already run.
        if ("close".equals(event)) {
            dismiss();
        } else if ("reward".equals(event) && listener != null) {
            listener.onRewarded();
        }
    }
}
