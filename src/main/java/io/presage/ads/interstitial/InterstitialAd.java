/*
 * Interstitial front end that passes serve, load, precache and show calls to a PresageAdvertising
 * handler. It relays the handler's events to one optional AdEvents.Listener. While
 * ResourceRegistry says the context should defer, serve, load and precache requests are queued and
 * this object registers with the registry. onDone later replays requests younger than 4500 ms and
 * empties the queue. A call reaches the handler only in Settings2 debug mode with a non-null
 * handler; otherwise the listener just gets onAdNotAvailable.
 */
package io.presage.ads.interstitial;

import android.content.Context;
import android.os.Bundle;

import io.presage.AdListener;
import io.presage.PresageAdvertising;
import io.presage.ads.AdEvents;
import io.presage.ads.BaseAd;
import io.presage.download.Settings2;
import io.presage.util.Callback;
import io.presage.util.Logger;
import io.presage.util.Request;
import io.presage.util.ResourceRegistry;

import java.util.concurrent.ConcurrentLinkedQueue;

public class InterstitialAd extends BaseAd
        implements Callback<Request<InterstitialAd.RequestType>> {

    public static final String TAG = InterstitialAd.class.getSimpleName();

    private final String adType = "interstitial";
    /**
     * Built once in initialize from the Settings2 environment, the ad unit id and the type
     * "interstitial".
     */
    protected PresageAdvertising handler;
    private AdListener listener;
    /**
     * May be null. Every relay checks it first, so events that occur before setListener are
     * dropped.
     */
    private AdEvents.Listener callback;
    /**
     * Holds requests made while deferring, with each request's type and optional extras.
     */
    private ConcurrentLinkedQueue<Request<RequestType>> requestQueue;

    public InterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
        initialize();
    }

    private void initialize() {
        this.handler =
                new PresageAdvertising(getContext(), Settings2.getInstance().getEnvironment(), getAdUnitId(), adType);
        this.requestQueue = new ConcurrentLinkedQueue<>();
        // Fixed adapter handed to the handler. It reads callback at the moment of each event, so
        // calling setListener after a request still delivers that request's later events.
        this.listener = new AdListener() {

            @Override
            public void onAdAvailable() {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdAvailable();
                }
            }

            @Override
            public void onAdNotAvailable() {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdNotAvailable();
                }
            }

            @Override
            public void onAdLoaded() {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdLoaded();
                }
            }

            @Override
            public void onAdClosed() {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdClosed();
                }
            }

            @Override
            public void onAdError(int error) {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdError(error);
                }
            }

            @Override
            public void onAdDisplayed() {
                if (InterstitialAd.this.callback != null) {
                    InterstitialAd.this.callback.onAdDisplayed();
                }
            }

        };
    }

    public void serveAd() {
        if (ResourceRegistry.getInstance().shouldDefer(getContext())) {
            enqueue(new Request<>(RequestType.AdToServe));
        } else {
            // Both conditions must hold for the handler to be used. If either fails, the listener
            // is told no ad is available instead.
            if (Settings2.getInstance().isDebug() && handler != null) {
                handler.serveAd(listener);
            } else {
                if (this.callback != null) {
                    this.callback.onAdNotAvailable();
                }
            }
        }
    }

    public void loadAd() {
        if (ResourceRegistry.getInstance().shouldDefer(getContext())) {
            enqueue(new Request<>(RequestType.LoadWithoutParam));
        } else {
            if (Settings2.getInstance().isDebug() && handler != null) {
                handler.preloadAd(listener);
            } else {
                if (this.callback != null) {
                    this.callback.onAdNotAvailable();
                }
            }
        }
    }

    /**
     * When deferring, the count goes into a Bundle under "adToPrecache" so that onDone can pass
     * the same number back here.
     */
    public void precacheAd(int adToPrecache) {
        if (ResourceRegistry.getInstance().shouldDefer(getContext())) {
            Request<RequestType> r = new Request<>(RequestType.LoadWithParam);
            Bundle bundle = new Bundle();
            bundle.putInt("adToPrecache", adToPrecache);
            r.setExtras(bundle);
            enqueue(r);
        } else {
            if (Settings2.getInstance().isDebug() && handler != null) {
                handler.loadAds(adToPrecache, listener);
            } else {
                if (this.callback != null) {
                    this.callback.onAdNotAvailable();
                }
            }
        }
    }

    public boolean isReady() {
        // Reports false when there is no handler; otherwise it returns handler.canShow.
        return (handler == null) ? false : handler.canShow();
    }

    /**
     * Unlike the three request methods, show never checks shouldDefer and is never queued.
     */
    public void show() {
        if (Settings2.getInstance().isDebug() && this.handler != null) {
            this.handler.showAd(this.listener);
        } else {
            if (this.callback != null) {
                this.callback.onAdNotAvailable();
            }
        }
    }

    public void setListener(AdEvents.Listener listener) {
        this.callback = listener;
    }

    enum RequestType {
        AdToServe,
        LoadWithoutParam,
        LoadWithParam
    }

    /**
     * If the queue already holds a request equal to r by Request.equals, that one is removed
     * first, so r appears once at the tail. Registering on every call ensures the registry will
     * call onDone.
     */
    public void enqueue(Request<RequestType> r) {

        if (requestQueue == null) {
            requestQueue = new ConcurrentLinkedQueue<Request<RequestType>>();
        }

        if (requestQueue.contains(r)) {
            requestQueue.remove(r);
        }

        requestQueue.add(r);
        ResourceRegistry.getInstance().register(this);
    }

    @Override
    public void onDone() {

        if (requestQueue == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // Requests replay in the order they were queued.
        for (Request<RequestType> request : requestQueue) {
            // Age is now minus the request's timestamp. For example, a timestamp of 1000 with now
            // at 5600 gives 4600, which is at least 4500, so the request is skipped; with now at
            // 5400 it gives 4400, so the request is sent.
            if (now - request.getTimestamp() >= 4500) {
                Logger.debug(TAG, String.format("Request %s %s skipped", this +"", request.getType().name()));
                continue;
            }

            Logger.debug(TAG, String.format("Sending queued request %s %s", this +"", request.getType().name()));
            switch (request.getType()) {
                case AdToServe:
                    // Replay goes through the public method, so the defer check and the debug
                    // check run again.
                    serveAd();
                    break;
                case LoadWithoutParam:
                    loadAd();
                    break;
                case LoadWithParam:
                    // A LoadWithParam request without extras falls back to a plain load.
                    if (request.getExtras() != null) {
                        precacheAd(request.getExtras().getInt("adToPrecache"));
                    } else {
                        loadAd();
                    }
                    break;
                default:
                    Logger.warn(TAG, "type is not good");
                    break;
            }
        }
        if (requestQueue != null) {
            // Clearing removes skipped requests as well, so an expired request is never retried.
            requestQueue.clear();
        }
    }

}
