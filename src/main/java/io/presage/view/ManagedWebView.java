/*
 * Builds a JavaScript-enabled web view for one named placement, with zoom, DOM storage, multiple
 * windows, third-party cookies and file downloads through the system download manager. The web
 * client's page-started, page-finished, URL-override and intercept callbacks reach this class
 * through bridge objects. Each bridge forwards to whatever listener field is set when the event
 * fires, so listeners may be set or replaced at any time, and a null listener drops the event.
 * Taps reach the click listener through a touch listener. The view can also run script in the page
 * and fire DOM events that carry JSON data.
 */
package io.presage.view;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.presage.config.PresageParams;
import io.presage.formats.host.MultiWebChromeClient;
import io.presage.formats.host.MultiWebViewClient;
import io.presage.model.Placement;
import io.presage.util.Logger;
import io.presage.util.DeviceUtils;
import io.presage.util.TouchClickListener;
import io.presage.util.ViewUtil;

public class ManagedWebView extends WebView implements ManagedView {
    private GoBackListener goBackListener;
    private InterceptRequestListener interceptListener;
    private ViewClickListener clickListener;
    private LoadUrlListener loadUrlListener;
    private String name;
    private OverrideUrlListener overrideUrlListener;
    private PageFinishedListener pageFinishedListener;
    private PageStartedListener pageStartedListener;
    /**
     * create sets persistent for tracking placements and ephemeral for landing placements. This
     * class only stores the flags.
     */
    private boolean persistent;
    private boolean ephemeral;
    private MultiWebViewClient webClient;
    private MultiWebViewClient.PageStartedListener pageStartedBridge = new MultiWebViewClient.PageStartedListener() {
        @Override
        public void onPageStarted(WebView view, String url) {
            if (ManagedWebView.this.pageStartedListener != null) {
                // The client reports a plain WebView. The cast back is possible because each view
                // creates its own client and installs it on itself alone.
                ManagedWebView.this.pageStartedListener.onPageStarted((ManagedWebView) view, url);
            }
        }
    };
    private MultiWebViewClient.PageFinishedListener pageFinishedBridge = new MultiWebViewClient.PageFinishedListener() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (ManagedWebView.this.pageFinishedListener != null) {
                ManagedWebView.this.pageFinishedListener.onPageFinished((ManagedWebView) view, url);
            }
        }
    };
    private MultiWebViewClient.UrlOverrideListener overrideUrlBridge = new MultiWebViewClient.UrlOverrideListener() {
        @Override
        public void onUrlOverride(WebView view, String url, boolean override) {
            // Every override is logged, even when no listener is set.
            Logger.debug("ManagedWebView", "onOverrideUrl: " + url);
            if (ManagedWebView.this.overrideUrlListener != null) {
                ManagedWebView.this.overrideUrlListener.onOverrideUrl(view, url, override);
            }
        }
    };
    private MultiWebViewClient.InterceptListener interceptBridge = new MultiWebViewClient.InterceptListener() {
        @Override
        public void onIntercept(WebView webView, String lastUrl, String url) {
            if (ManagedWebView.this.interceptListener != null) {
                ManagedWebView.this.interceptListener.onInterceptRequest(webView, lastUrl, url);
            }
        }
    };
    /**
     * A recognised tap calls the click listener with the tapped view, which is this web view.
     */
    private OnTouchListener touchListener = new TouchClickListener(new TouchClickListener.TouchCallback() {
        @Override
        public void onTapped(View view) {
            if (ManagedWebView.this.clickListener != null) {
                ManagedWebView.this.clickListener.onViewClick((ManagedView) view);
            }
        }
    }, 2);

    public interface InterceptRequestListener {
        void onInterceptRequest(WebView webView, String lastUrl, String url);
    }

    public interface LoadUrlListener {
        void onLoadUrl(ManagedWebView managedWebView, String url);
    }

    public interface GoBackListener {
        void onGoBack(ManagedWebView managedWebView);
    }

    public interface OverrideUrlListener {
        void onOverrideUrl(WebView webView, String url, boolean override);
    }

    public interface PageFinishedListener {
        void onPageFinished(ManagedWebView managedWebView, String url);
    }

    public interface PageStartedListener {
        void onPageStarted(ManagedWebView managedWebView, String url);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public ManagedWebView(final Context context, PresageParams config, String name) {
        super(context);
        this.name = name;
        this.persistent = false;
        this.ephemeral = false;
        getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays on. The on-screen zoom buttons are hidden from API 11 up.
        getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setDisplayZoomControls(false);
        }
        this.webClient = new MultiWebViewClient();
        setWebViewClient(this.webClient);
        setWebChromeClient(new MultiWebChromeClient(name, context));
        setDownloadListener(new DownloadListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // When the storage permission is not declared, the download is only logged and
                // nothing is saved.
                if (!DeviceUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Logger.warn("ManagedWebView", "Unable to download file. Permission WRITE_EXTERNAL_STORAGE not declared");
                } else {
                    Logger.info("ManagedWebView", String.format("Download %s file", url));
                    Uri uri = Uri.parse(url);
                    // The last non-empty path segment becomes the download title; a URL with none
                    // (a bare "/" or an opaque URI) has no title.
                    String lastPath = uri.getLastPathSegment();
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle(lastPath);
                    request.allowScanningByMediaScanner();
                    // The notification stays visible after the download finishes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Each download is saved in the public Downloads folder under the name its URL,
                    // headers and type suggest.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    // String.format prints a null segment as the word null.
                    Toast.makeText(context, String.format("Start downloading %s", lastPath), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // Pages may open new windows, including from script without a user gesture.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // From API 21, this view accepts third-party cookies and handles mixed HTTP and HTTPS
        // content in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Up to API 19, the web database lives in the app's private database directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getSettings().setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setSavePassword(true);
        }
        getSettings().setLoadsImagesAutomatically(true);
        // From API 17, media may start playing without a user gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        getSettings().setSaveFormData(true);
        getSettings().setSupportZoom(true);
        // The bridges are attached last, once the client exists. They stay for the view's whole
        // life; only the listener fields behind them change.
        this.webClient.setUrlOverrideListener(this.overrideUrlBridge);
        this.webClient.setPageStartedListener(this.pageStartedBridge);
        this.webClient.setPageFinishedListener(this.pageFinishedBridge);
        this.webClient.setInterceptListener(this.interceptBridge);
        setOnTouchListener(this.touchListener);
    }

    /**
     * Builds the view for a placement. The page load starts before layout and background are
     * applied, and no load listener can be set yet, so the initial load reports to no listener.
     */
    public static ManagedWebView create(Context context, PresageParams config, Placement placement) {
        ManagedWebView webView = new ManagedWebView(context, config, placement.getName());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.loadUrl(placement.getUrl());
        webView.setLayoutParams(ViewUtil.createFrameParams(context, placement));
        ViewUtil.applyBackground(webView, placement);
        // A placement can be both tracking and landing, in which case both flags are set.
        if (placement.isTracking()) {
            webView.setPersistent();
        }
        if (placement.isLanding()) {
            webView.setEphemeral();
        }
        return webView;
    }

    public void setPersistent() {
        this.persistent = true;
    }

    public void setEphemeral() {
        this.ephemeral = true;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public boolean isEphemeral() {
        return this.ephemeral;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void goBack() {
        // The listener hears only the steps that can actually go back, while super.goBack runs in
        // every case.
        if (canGoBack()) {
            Logger.debug("goBack", getUrl());
            if (this.goBackListener != null) {
                this.goBackListener.onGoBack(this);
            }
        }
        super.goBack();
    }

    @Override
    public void loadUrl(String url) {
        // The listener runs after the load is requested and receives the URL exactly as it was
        // passed in.
        super.loadUrl(url);
        if (this.loadUrlListener != null) {
            this.loadUrlListener.onLoadUrl(this, url);
        }
    }

    public void destroyView() {
        // The view must not be used after destroy.
        destroy();
    }

    public void runJavaScript(String script) {
        // Script goes through super.loadUrl, so running it never reaches the load-URL listener.
        super.loadUrl("javascript:" + script);
    }

    // Fires a CustomEvent named eventType on window, with the JSON-encoded detail.
    public void dispatchEvent(String eventType, Object detail) {
        StringBuilder script = new StringBuilder();
        // Uses the CustomEvent constructor when present and falls back to document.createEvent
        // otherwise. The options passed carry only detail, so the event neither bubbles nor can be
        // cancelled.
        script.append("(function(n,p){p=p||{bubbles:false,cancelable:false,detail:undefined};var e;if(!window.CustomEvent){e=document.createEvent('CustomEvent');e.initCustomEvent(n,p.bubbles,p.cancelable,p.detail);}else{e=new CustomEvent(n,p);}window.dispatchEvent(e);})(");
        // String.valueOf turns a null event type into the text null before it is quoted.
        script.append(toScriptStringLiteral(String.valueOf(eventType)));
        // Gson output is JSON, which is also a valid script expression, so the detail goes into
        // the script as is. A null detail becomes null.
        script.append(",{'detail':").append(new Gson().toJson(detail)).append("})");
        runJavaScript(script.toString());
    }

    private static String toScriptStringLiteral(String value) {
        StringBuilder literal = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == ':') {
                literal.append(c);
            } else {
                literal.append(String.format("\\u%04x", (int) c));
            }
        }
        return literal.append("'").toString();
    }

    public void setOnClickViewListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnPageStartedListener(PageStartedListener startListener) {
        this.pageStartedListener = startListener;
    }

    public void setOnPageFinishedListener(PageFinishedListener finishListener) {
        this.pageFinishedListener = finishListener;
    }

    public void setOnOverrideUrlListener(OverrideUrlListener overrideUrlListener) {
        this.overrideUrlListener = overrideUrlListener;
    }

    public void setOnInterceptRequestListener(InterceptRequestListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setOnGoBackListener(GoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

    public void setOnLoadUrlListener(LoadUrlListener loadUrlListener) {
        this.loadUrlListener = loadUrlListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
