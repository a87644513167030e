package io.presage.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.presage.activities.PresageActivity;
import io.presage.ads.AdEvents;
import io.presage.bridge.AdBridge;
import io.presage.download.ApiClient;
import io.presage.download.Settings2;
import io.presage.view.ManagedViewContainer;
import io.presage.view.ManagedWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AdFlow;
import stubs.AdServer;

/** Interstitial ads against the ad server stand-in: load, show (activity and window), serve, limits, actions. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private AdServer server;
    private Application app;

    /** Records an ad's callbacks as "loaded", "error 2", "displayed", ... */
    private static class Events implements AdEvents.Listener {
        /**
         * Kept in arrival order, so a failed await prints the sequence of callbacks.
         */
        final List<String> seen = new ArrayList<String>();
        public void onAdAvailable() { seen.add("available"); }
        public void onAdNotAvailable() { seen.add("not available"); }
        public void onAdError(int code) { seen.add("error " + code); }
        public void onAdLoaded() { seen.add("loaded"); }
        public void onAdClosed() { seen.add("closed"); }
        public void onAdDisplayed() { seen.add("displayed"); }

        /**
         * Polls for up to 30 seconds and idles the main looper each round so callbacks posted
         * there can run. It sleeps 20 ms between rounds to let background work move on.
         */
        void await(String event) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (!seen.contains(event)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no " + event + " in " + seen);
                }
                Thread.sleep(20);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // The flow is installed and the client is pointed at this server before any ad is created,
        // so every request in the test reaches it.
        server = new AdServer();
        AdFlow.install(server);
        ApiClient.setServerUrl(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Normal permissions are granted at install on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Settings2 is a process-wide singleton that an earlier test may already have set up, so
        // init runs only once and is given at most 10 seconds.
        if (!Settings2.getInstance().isInitialized()) {
            final CountDownLatch done = new CountDownLatch(1);
            Settings2.getInstance().init(app, Settings2.ProcessType.APP_PROCESS, new Settings2.InitCallback() {
                @Override
                public void onInitialized() {
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
        }
        Settings2.getInstance().setDebug(true);
    }

    @After
    public void tearDown() {
        // Stopped after each test; setUp starts a new server and points the client at it again.
        server.stop();
    }

    /**
     * Returns only after both "loaded" and "error 2" have been reported, since a load of these
     * units produces both.
     */
    private InterstitialAd loaded(String unit, Events events) throws InterruptedException {
        InterstitialAd ad = new InterstitialAd(app, unit);
        ad.setListener(events);
        ad.loadAd();
        events.await("loaded");
        events.await("error 2");
        return ad;
    }

    /**
     * Looks through the views added to the window manager. It returns null when no ad window is on
     * screen, which the close test depends on.
     */
    private ManagedWebView windowAd() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof ManagedViewContainer) {
                return (ManagedWebView) ((ManagedViewContainer) view).getView("main");
            }
        }
        return null;
    }

    @Test
    public void loadDownloadsTheAdFiles() throws Exception {
        InterstitialAd ad = loaded("unit-activity", new Events());
        // The first sync request must be a load sync.
        assertTrue(server.received(AdFlow.AD_SYNC).get(0).body.contains("\"ad_sync_type\":\"load\""));
        // The creative is fetched exactly once during the load.
        assertEquals(1, server.received(AdFlow.FILES + "creative.html").size());
        assertTrue(ad.isReady());
    }

    @Test
    public void showPutsTheAdInItsActivityUntilBack() throws Exception {
        Events events = new Events();
        InterstitialAd ad = loaded("unit-activity", events);
        ad.show();
        events.await("available");
        Intent started;
        // Robolectric only queues the start, so the main looper is drained until the Intent shows
        // up.
        while ((started = shadowOf(app).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PresageActivity.class.getName(), started.getComponent().getClassName());
        // Started activities are not launched automatically; building one from the Intent and
        // calling setup runs create, start and resume.
        ActivityController<PresageActivity> activity = Robolectric.buildActivity(PresageActivity.class, started).setup();
        events.await("displayed");
        ViewGroup content = (ViewGroup) activity.get().findViewById(android.R.id.content);
        // The ad sits in the first child of the content view, a container whose "main" view is the
        // web view.
        ManagedWebView web = (ManagedWebView) ((ManagedViewContainer) content.getChildAt(0)).getView("main");
        String url = shadowOf(web).getLastLoadedUrl();
        // The activity path shows the downloaded copy under the files directory, not the server
        // URL. The URL serves as the failure message.
        assertTrue(url, url.startsWith("file://" + app.getFilesDir()) && url.endsWith("/ads/creative.html"));

        activity.get().onBackPressed();
        events.await("closed");
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void showPutsAWindowAdOnScreenUntilItCloses() throws Exception {
        Events events = new Events();
        InterstitialAd ad = loaded("unit-window", events);
        ad.show();
        events.await("displayed");
        ManagedWebView web = windowAd();
        ((AdBridge) shadowOf(web).getJavascriptInterface("ad")).sendEvent("close");
        events.await("closed");
        // Closing the ad also removes its window.
        assertEquals(null, windowAd());
    }

    @Test
    public void serveShowsTheServedAdOrNone() throws Exception {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(app, "unit-window");
        ad.setListener(events);
        // serveAd works without loadAd, and the creative is loaded straight from the server URL.
        ad.serveAd();
        events.await("displayed");
        assertEquals(server.getBaseUrl() + "/ads/creative.html", shadowOf(windowAd()).getLastLoadedUrl());

        Events none = new Events();
        // The server has no ad for this unit, so only "not available" is expected.
        InterstitialAd empty = new InterstitialAd(app, "unit-none");
        empty.setListener(none);
        empty.serveAd();
        none.await("not available");
    }

    @Test
    public void loadLimitsAndAdType() throws Exception {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(app, "unit-activity");
        ad.setListener(events);
        // Four loads in a row on one ad go over a limit, which is reported as error 3.
        for (int i = 0; i < 4; i++) {
            ad.loadAd();
        }
        events.await("error 3");

        Events video = new Events();
        // This unit serves a video ad, which an interstitial rejects with error 4 and never loads.
        InterstitialAd wrongType = new InterstitialAd(app, "unit-video");
        wrongType.setListener(video);
        wrongType.loadAd();
        video.await("error 4");
        assertFalse(video.seen.contains("loaded"));
        // The first ad still completes its load, ending with error 2.
        events.await("error 2");
    }

    @Test
    public void adActionsFireTheirIntents() throws Exception {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(app, "unit-window");
        ad.setListener(events);
        ad.serveAd();
        events.await("displayed");
        AdBridge bridge = (AdBridge) shadowOf(windowAd()).getJavascriptInterface("ad");

        // getNextStartedActivity consumes what it returns, so each check reads the Intent started
        // by the event just before it.
        bridge.sendEvent("click");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/landing", browser.getDataString());
        bridge.sendEvent("play");
        assertEquals("music.wish.player.PLAY", shadowOf(app).getNextStartedActivity().getAction());

        bridge.sendEvent("pin");
        bridge.sendEvent("unpin");
        // Pin and unpin each send a broadcast, so the last two are the install and then the
        // uninstall, under the same shortcut name.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent add = broadcasts.get(broadcasts.size() - 2);
        Intent remove = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("Wish deals", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
        assertEquals("Wish deals", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
