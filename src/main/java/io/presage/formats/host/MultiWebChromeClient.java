package io.presage.formats.host;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.presage.util.Logger;

/**
 * Chrome client that logs page events under a per-view tag and loads new windows in the original
 * view.
 */
public class MultiWebChromeClient extends WebChromeClient {

	private static final String TAG = "MultiWebChromeClient";
	private String tag;
	private Context context;
	
	public MultiWebChromeClient(String tag, Context context) {
		this.tag = tag;
		this.context = context;
	}
	
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog,
                                  boolean userGesture, Message resultMsg) {

      // Kept final so the anonymous client below can load URLs into the original view.
      final WebView w = view;

      WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
      // Throwaway view given to the transport only to capture the URL the new window would open.
      WebView temp = new WebView(this.context);

      // Load the url of the new window in the original web view
      temp.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
          // Loads the new window's URL in the original view, skipping null and about:blank, so no
          // separate window is shown.
          if (w != null) {
            Logger.debug("onCreateWindow url", url);
            if(url != null && !url.equalsIgnoreCase("about:blank")) {
              w.loadUrl(url);
            }
          }
        }
      });

      // The transport must get a view and the message must be sent, or the page's window request
      // is never answered.
      transport.setWebView(temp);
      resultMsg.sendToTarget();

      // Returning true tells WebView a window was supplied.
      return true;
    }

    /**
     * {@inheritDoc} Logs the console message with the [tag] before the default
     * behavior.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
	public boolean onConsoleMessage(ConsoleMessage message) {
      // The tag prefix tells apart messages from several views sharing this log.
      Logger.debug(TAG, String.format("[%s] %s -- From line %s of %s", tag, message.message(), Integer
              .toString(message.lineNumber()), message.sourceId()));

      // Falls through to the default handling after logging.
      return super.onConsoleMessage(message);
    }

    /**
     * {@inheritDoc} Logs the alert with the [tag] before the default behavior.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // Only logged; whether a dialog shows is left to the default handling.
      Logger.warn(TAG, String.format("[%s] onJsAlert %s [%s]", tag, message, url));
      return super.onJsAlert(view, url, message, result);
    }

    /**
     * {@inheritDoc} Logs the confirm dialog with the [tag] before the default
     * behavior.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      Logger.warn(TAG, String.format("[%s] onJsConfirm %s [%s]", tag, message, url));
      return super.onJsConfirm(view, url, message, result);
    }

    /**
     * {@inheritDoc} Logs the prompt with the [tag] before the default behavior.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
      Logger.warn(TAG, String.format("[%s] onJsPrompt %s [%s]", tag, message, url));
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * {@inheritDoc} Logs the event with the [tag] before the default behavior.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
      // Quota is not changed here; the default handling decides.
      Logger.error(TAG, String.format("[%s] onExceededDatabaseQuota [%s]", tag, url));
      super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
              totalUsedQuota, quotaUpdater);
    }

    /**
     * {@inheritDoc} Logs the event with the [tag] before the default behavior.
     */
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
      Logger.error(TAG, String.format("[%s] onReachedMaxAppCacheSize", tag));
      super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    /**
     * {@inheritDoc} Logs the event with the [tag] before the default behavior.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // No permission is granted here; the default handling responds to the request.
        Logger.info(TAG, String.format("[%s] onGeolocationPermissionsShowPrompt [%s]", tag, origin));
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * {@inheritDoc} Logs the event with the [tag] before the default behavior.
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
      Logger.warn(TAG, String.format("[%s] onGeolocationPermissionsHidePrompt", tag));
      super.onGeolocationPermissionsHidePrompt();
    }
    
}
