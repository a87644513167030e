/*
 * Connects a container of managed views to an ad by acting as listener for the container, its web
 * views, its video controllers and two system broadcasts, and relays what it hears to the pages.
 * Each web view added to the container gets this control as its listeners, a fresh page-state
 * entry in a weak map, and three JavaScript interfaces named layout, ad and sdk. The map's key set
 * is also the list of recipients for dispatchEvent, which posts each event to every tracked web
 * view on the UI thread. attach must run before system events flow: it registers the broadcast
 * receivers and the hierarchy listener and installs the orientation, home and back callbacks, and
 * detach undoes these and later destroys the web views. A page load is reported to the ad when a
 * request matches the ad's intercept pattern or, if there is no pattern, when the page finishes.
 */
package io.presage.formats.host;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.presage.ads.Ad;
import io.presage.bridge.AdBridge;
import io.presage.bridge.DeviceBridge;
import io.presage.bridge.LayoutBridge;
import io.presage.config.PresageParams;
import io.presage.util.Logger;
import io.presage.util.MainThreadRunner;
import io.presage.view.ManagedView;
import io.presage.view.ManagedViewContainer;
import io.presage.view.ManagedWebView;
import io.presage.view.VideoContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class MultiViewLayoutControl
        implements ViewGroup.OnHierarchyChangeListener, Ad.EventListener,
        ManagedWebView.InterceptRequestListener, ManagedWebView.PageFinishedListener,
        ManagedWebView.OverrideUrlListener, ManagedWebView.PageStartedListener,
        ManagedWebView.LoadUrlListener, ManagedWebView.GoBackListener,
        ManagedView.ViewClickListener {

    /**
     * Keys are held weakly, so a web view that is no longer referenced elsewhere can drop out.
     * Membership in this map is the check every web view callback uses to ignore views already
     * removed from the container, and the key set decides who receives dispatched events.
     */
    private Map<ManagedWebView, ViewStateMultiView> viewStates = new WeakHashMap<ManagedWebView, ViewStateMultiView>();
    private ManagedViewContainer layout;
    private Ad ad;
    /**
     * Last seen Configuration orientation constant; the configuration receiver compares against it
     * so only real changes are forwarded.
     */
    private int orientation;
    private HomeKeyListener homeListener;
    private OrientationListener orientationListener;
    private BroadcastReceiver closeDialogReceiver;
    private BroadcastReceiver configReceiver;
    private PresageParams session;

    private interface HomeKeyListener {
        public void onHomePressed();
    }

    private interface OrientationListener {
        public void onOrientationChanged(String newOrientation);
    }

    /**
     * Per-web-view page tracking: url and loaded let onPageFinished drop repeated finish
     * callbacks, intercepted limits interception reports to one per navigation, and pageIndex
     * counts finished pages starting at 1.
     */
    private class ViewStateMultiView {
        public String url;
        public boolean loaded = false;
        public boolean intercepted = false;
        public int pageIndex = 1;
        public int previousPageIndex = 0;

        /**
         * Marks a new navigation by clearing loaded and intercepted, so the next finish and the
         * next matching intercepted request are reported again; pageIndex is kept, so counting
         * continues across navigations.
         */
        public void setUrl(String url) {
            this.url = url;
            this.loaded = false;
            this.intercepted = false;
        }
    }

    /**
     * Registers itself as the ad's event listener and records the current orientation; receivers
     * and view listeners are only set up later by attach and by children being added.
     */
    public MultiViewLayoutControl(Ad ad,
            ManagedViewContainer layout, PresageParams session) {
        this.layout = layout;
        this.ad = ad;
        this.ad.setEventListener(this);
        this.orientation = layout.getContext().getResources()
                .getConfiguration().orientation;
        this.session = session;
    }

    @Override
    public String getVideoPosition() {
        VideoContainer videoContainer;
        if (layout != null) {
            Set<String> viewNames = layout.getManagedViewNames();
            for (String e : viewNames) {
                ManagedView managedView = layout.getView(e);
                if (managedView instanceof VideoContainer) {
                    videoContainer = (VideoContainer) managedView;
                    return videoContainer.getVideoController()
                            .getCurrentPositionText();
                }
            }
        }
        return null;
    }

    /**
     * The position text goes out under the key duration; VideoController calls this each second
     * while playing and once more on completion with the total length.
     */
    public void sendVideoProgression(String duration) {
        Map<String, String> videoAttrs = new HashMap<String, String>();
        videoAttrs.put("name", "video");
        videoAttrs.put("duration", duration);
        this.dispatchEvent("video_progression", videoAttrs);
    }

    /**
     * detail is start or end, as passed by VideoController on buffering info events.
     */
    public void sendVideoBuffer(String detail) {
        Map<String, String> videoAttrs = new HashMap<String, String>();
        videoAttrs.put("name", "video");
        videoAttrs.put("detail", detail);
        this.dispatchEvent("video_buffer", videoAttrs);
    }

    public void sendVideoPrepared() {
        Map<String, String> videoAttrs = new HashMap<String, String>();
        videoAttrs.put("name", "video");
        this.dispatchEvent("video_prepared", videoAttrs);
    }

    public void sendVideoCompleted() {
        Map<String, String> videoAttrs = new HashMap<String, String>();
        videoAttrs.put("name", "video");
        this.dispatchEvent("video_completed", videoAttrs);
    }

    /**
     * Maps the stored orientation to the string sent with the android event; any other orientation
     * value gives unknown.
     */
    String getOrientationName() {
        String name;
        switch (this.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            name = "landscape";
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            name = "portrait";
            break;
        default:
            name = "unknown";
        }
        return name;
    }

    /**
     * Receivers are registered only when their field is null, so repeated calls do not register
     * twice, while the orientation, home and back callbacks are simply replaced.
     */
    public void attach() {
        this.registerCloseDialogReceiver();
        this.registerConfigReceiver();
        this.layout.setOnHierarchyChangeListener(this);
        this.layout.showProgress();

        // Invoked by the configuration receiver only after the stored orientation has changed, so
        // the page gets landscape, portrait or unknown as the android event detail.
        this.setOrientationListener(new OrientationListener() {
            @Override
            public void onOrientationChanged(String newOrientation) {
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("onOrientationChanged %s", newOrientation));
                dispatchEvent("android", newOrientation);
            }
        });

        // The close-dialog receiver calls this for both close-system-dialogs and screen-off
        // broadcasts, so turning the screen off is also reported as close_system_dialog, to the ad
        // and to every page.
        this.setHomeListener(new HomeKeyListener() {
            @Override
            public void onHomePressed() {
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        "Soft key pressed (home or recent apps).");
                ad.notifyEvent("close_system_dialog");
                dispatchEvent("android", "close_system_dialog");
            }
        });

        this.layout.setOnBackListener(new ManagedViewContainer.BackListener() {
            @Override
            public void onBack() {
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        "Back button pressed.");
                dispatchEvent("android", "back");
            }
        });
    }

    @Override
    public void onGoBack(ManagedWebView view) {
        ViewStateMultiView state = this.viewStates.get(view);
        if (state != null) {
            state.setUrl(view.getUrl());
        }
    }

    /**
     * The key set is copied on the calling thread before posting, so the recipients are fixed at
     * call time and the weak map is not iterated later while it may change. detail is either a
     * plain string or a map of attributes such as name and url.
     */
    private void dispatchEvent(final String event, final Object detail) {
        final Set<ManagedWebView> webViews = new HashSet<ManagedWebView>(
                this.viewStates.keySet());
        MainThreadRunner.runOnUi(new Runnable() {
            @Override
            public void run() {
                for (ManagedWebView e : webViews) {
                    e.dispatchEvent(event, detail);
                }
            }
        });
    }

    @Override
    public void onViewClick(ManagedView view) {
        Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                String.format("%s click",
                        MultiViewLayoutControl.class.getSimpleName()));
        // The only detail sent with a click is the clicked view's name.
        this.dispatchEvent("click", view.getName());
    }

    @Override
    public void onLoadUrl(ManagedWebView view, String url) {
        // Trigger the page_load event when the page start loading
        if (!this.viewStates.containsKey(view)) {
            Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                    String.format("View has been removed. (%s) onLoadUrl skipped.", url));
            return;
        }

        this.notifyPageLoad(view, url);
    }

    @Override
    public void onOverrideUrl(WebView view, String url, boolean override) {
        if (view instanceof ManagedWebView) {
            String viewName = ((ManagedWebView) view).getName();
            Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                    String.format("URL overrided for webview %s %s", viewName,
                            url));
            if (!this.viewStates.containsKey(view)) {
                Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("View has been removed. onOverrideUrl skipped. %s",
                                url));
                return;
            }
            if (override) {
                Map<String, String> overrideUrl = new HashMap<String, String>();
                overrideUrl.put("name", viewName);
                overrideUrl.put("url", url);
                this.dispatchEvent("override_url", overrideUrl);
            }
            this.notifyPageLoad((ManagedWebView) view, url);
        }
    }

    /**
     * Callers must check membership first: for an untracked view get returns null and setUrl would
     * throw a NullPointerException.
     */
    private void notifyPageLoad(ManagedWebView view, String url) {
        this.viewStates.get(view).setUrl(url);
        this.dispatchEvent("page_load", view.getName());
    }

    @Override
    public void onInterceptRequest(WebView wv, String url,
            String interceptedUrl) {
        Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                String.format("Request intercepted %s", interceptedUrl));
        if (!this.viewStates.containsKey(wv)) {
            Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                    String.format("View has been removed. OnPageFinished skipped. %s",
                            url));
            return;
        }
        String interceptUrl = this.ad.getInterceptUrlPattern();
        if ((interceptUrl == null) || (!Pattern.matches(interceptUrl, interceptedUrl)))
            return;
        ViewStateMultiView state = this.viewStates.get(wv);
        if (!state.intercepted) {
            state.intercepted = true;
            ad.reportPageLoad(wv, url, state.pageIndex, interceptUrl, interceptedUrl);
        }
    }

    @Override
    public void onPageStarted(ManagedWebView wv, String url) {
        Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                String.format("Page started to be loaded. %s", url));
        if (!this.viewStates.containsKey(wv)) {
            Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                    String.format("View has been removed. onPageStarted skipped. %s",
                            url));
            return;
        }
        Map<String, String> pageStartAttrs = new HashMap<String, String>();
        pageStartAttrs.put("name", wv.getName());
        pageStartAttrs.put("url", url);
        this.dispatchEvent("page_started", pageStartAttrs);
    }

    @Override
    public void onPageFinished(ManagedWebView wv, String url) {
        Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                String.format("Page finished to be loaded. %s", url));
        if (!this.viewStates.containsKey(wv)) {
            Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                    String.format("View has been removed. OnPageFinished skipped. %s",
                            url));
            return;
        }
        ViewStateMultiView state = this.viewStates.get(wv);
        // Example: the first finish of page A with pageIndex 1 dispatches page_finished, reports
        // index 1 and moves pageIndex to 2; a second finish for A is ignored; a finish for B then
        // reports index 2 and moves to 3.
        if ((!state.loaded) || ((state.loaded) && !state.url.equals(url))) {
            state.loaded = true;
            state.url = url;
            state.previousPageIndex = state.pageIndex;
            this.dispatchEvent("page_finished", wv.getName());

           // With an intercept pattern set, the report comes only from onInterceptRequest, so each
           // page is reported through one path.
           if (this.ad.getInterceptUrlPattern() == null)
                this.ad.reportPageLoad(wv, url, state.pageIndex, null, null);

            // pageIndex is advanced only after reporting, from previousPageIndex, so the report
            // carries the index of the page just finished.
            state.pageIndex = state.previousPageIndex + 1;
        }
    }

    /**
     * Reverses attach, but the hierarchy listener stays set, so later removals still update
     * viewStates. The names are captured now, while the views are looked up when the delayed
     * runnable runs two seconds later on a Handler bound to the calling thread's looper, so only
     * views still in the container are destroyed.
     */
    public void detach() {
        this.unregisterCloseDialogReceiver();
        this.unregisterConfigReceiver();
        this.setOrientationListener(null);
        this.setHomeListener(null);
        this.layout.setOnBackListener(null);

        final HashSet<String> managedWebViewNames = this.layout.getManagedWebViewNames();
        if (managedWebViewNames != null && !managedWebViewNames.isEmpty()) {
            // Destroy the managed web views after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (managedWebViewNames != null) {
                        for (String e : managedWebViewNames) {
                            ManagedView managedView = layout.getView(e);
                            if (managedView instanceof ManagedWebView) {
                                ((ManagedWebView)managedView).destroyView();
                            }
                        }
                    }
                }
            }, 2000);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (this.layout.equals(parent)) {
            if (child instanceof ManagedWebView) {
                ManagedWebView wvChild = (ManagedWebView) child;
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("%s ManagedView added %s",
                                MultiViewLayoutControl.class.getSimpleName(),
                                wvChild.getName()));
                wvChild.setOnClickViewListener(this);
                wvChild.setOnLoadUrlListener(this);
                wvChild.setOnOverrideUrlListener(this);
                wvChild.setOnPageStartedListener(this);
                wvChild.setOnPageFinishedListener(this);
                wvChild.setOnInterceptRequestListener(this);
                wvChild.setOnGoBackListener(this);

                // Adding the state entry is what makes the view receive dispatched events and pass
                // the membership checks in the callbacks.
                this.viewStates.put(wvChild, new ViewStateMultiView());
                wvChild.addJavascriptInterface(new LayoutBridge(this.layout,
                                this.session), "layout");
                wvChild.addJavascriptInterface(new AdBridge(
                                this.ad), "ad");
                wvChild.addJavascriptInterface(new DeviceBridge(
                                child.getContext(), this.session), "sdk");
            } else if (child instanceof VideoContainer) {
                VideoContainer videoContainer = (VideoContainer) child;
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("%s ManagedView added %s",
                                MultiViewLayoutControl.class.getSimpleName(),
                                videoContainer.getName()));

                videoContainer.getVideoController().attachLayoutControl(this);
                videoContainer.getVideoController().setLayoutControl(this);
                videoContainer.setOnClickViewListener(this);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (this.layout.equals(parent)) {
            if (child instanceof ManagedWebView) {
                ManagedWebView wvChild = (ManagedWebView) child;
                Logger.debug(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("%s ManagedView removed %s",
                                MultiViewLayoutControl.class.getSimpleName(),
                                wvChild.getName()));
                this.viewStates.remove(wvChild);
            } else if (child instanceof VideoContainer) {
                VideoContainer videoContainer = (VideoContainer) child;
                videoContainer.getVideoController().attachLayoutControl(null);
                videoContainer.getVideoController().setLayoutControl(null);
                videoContainer.setOnClickViewListener(null);
            }
        }
    }

    /**
     * The field guard keeps a single receiver. It is registered on the container's context, and
     * unregisterCloseDialogReceiver uses that same context to unregister it.
     */
    private void registerCloseDialogReceiver() {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
                            .getAction())
                            || Intent.ACTION_SCREEN_OFF.equals(intent
                                    .getAction())) {
                        if (homeListener != null) {
                            homeListener.onHomePressed();
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            this.layout.getContext().registerReceiver(closeDialogReceiver,
                    filter);
        }
    }

    /**
     * An IllegalArgumentException for a receiver that is already unregistered is logged and
     * ignored; the field is cleared either way, so a later attach registers a new receiver.
     */
    private void unregisterCloseDialogReceiver() {
        if (closeDialogReceiver != null) {
            try {
                this.layout.getContext().unregisterReceiver(
                        closeDialogReceiver);
            } catch (IllegalArgumentException e) {
                Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("Broadcast receiver for %s already unregistered",
                                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            closeDialogReceiver = null;
        }
    }

    /**
     * On a configuration change broadcast, reads the orientation from the application context's
     * resources, stores it first and only then calls the listener, so getOrientationName already
     * reports the new value.
     */
    private void registerConfigReceiver() {
        if (this.configReceiver == null) {
            this.configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent
                            .getAction())) {
                        int newOrientation = layout.getContext()
                                .getApplicationContext().getResources()
                                .getConfiguration().orientation;
                        if (orientation != newOrientation) {
                            orientation = newOrientation;
                            if (orientationListener != null) {
                                orientationListener
                                        .onOrientationChanged(getOrientationName());
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            this.layout.getContext().registerReceiver(this.configReceiver,
                    filter);
        }
    }

    private void unregisterConfigReceiver() {
        if (this.configReceiver != null) {
            try {
                this.layout.getContext().unregisterReceiver(configReceiver);
            } catch (IllegalArgumentException e) {
                Logger.warn(MultiViewLayoutControl.class.getSimpleName(),
                        String.format("Broadcast closeReceiver for %s already unregistered.",
                                Intent.ACTION_CONFIGURATION_CHANGED));
            }
            this.configReceiver = null;
        }
    }

    private void setHomeListener(HomeKeyListener listener) {
        this.homeListener = listener;
    }

    private void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }
}
