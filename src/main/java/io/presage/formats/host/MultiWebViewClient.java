/*
 * Logs web page events and forwards them to four optional listeners, each set through its own
 * setter and skipped while null. Only the url override decision is made here; the override
 * listener is told of it but cannot change it. onPageStarted records the url in lastUrl.
 * shouldInterceptRequest later passes that url to the intercept listener next to each requested
 * url, linking resource requests to the page that started last.
 */
package io.presage.formats.host;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.presage.util.Logger;

public class MultiWebViewClient extends WebViewClient {

	/**
	 * Null until the first page start, so the intercept listener can receive a null lastUrl for
	 * requests made before then.
	 */
	private String lastUrl;
	private PageStartedListener pageStartedListener;
	private PageFinishedListener pageFinishedListener;
	private UrlOverrideListener urlOverrideListener;
	private InterceptListener interceptListener;
	
	public void setPageStartedListener(PageStartedListener listener) {
		this.pageStartedListener = listener;
	}
	
	public void setPageFinishedListener(PageFinishedListener listener) {
		this.pageFinishedListener = listener;
	}
	
	public void setUrlOverrideListener(UrlOverrideListener listener) {
		this.urlOverrideListener = listener;
	}
	
	public void setInterceptListener(InterceptListener listener) {
		this.interceptListener = listener;
	}
	
    /**
     * {@inheritDoc} Logs the url, remembers it and notifies the page started
     * listener.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger.info("MultiWebViewClient", String.format("Page started to be loaded: %s", url));
      super.onPageStarted(view, url, favicon);
      
      // Stored after the super call and before the listener runs, so the listener and any later
      // intercepted request see the new page url.
      lastUrl = url;
      
      if(pageStartedListener != null) {
    	  pageStartedListener.onPageStarted(view, url);
      }
    }

    /**
     * {@inheritDoc} Logs the url and notifies the page finished listener.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      Logger.info("MultiWebViewClient", String.format("Page finished to be loaded: %s", url));
      super.onPageFinished(view, url);
      
      if(pageFinishedListener != null) {
    	  pageFinishedListener.onPageFinished(view, url);
      }
    }

    /**
     * {@inheritDoc} Overrides the loading of urls whose scheme is neither http
     * nor https, and notifies the url override listener.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String scheme = Uri.parse(url).getScheme();

      boolean override = false;

      if(scheme != null) {
        if (!scheme.equals("http") && !scheme.equals("https")) {
          override = true;
        }
      }
      
      if(urlOverrideListener != null) {
    	  urlOverrideListener.onUrlOverride(view, url, override);
      }

      return override;
    }

    /**
     * {@inheritDoc} Notifies the intercept listener with the last started page
     * url and the requested url.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      // The default response is returned unchanged; the listener only observes the request.
      WebResourceResponse response = super.shouldInterceptRequest(view, url);

      if(interceptListener != null) {
    	  interceptListener.onIntercept(view, lastUrl, url);
      }

      return response;
    }
    
    public interface PageStartedListener {
    	public void onPageStarted(WebView view, String url);
    }
    
    public interface PageFinishedListener {
    	public void onPageFinished(WebView view, String url);
    }
    
    public interface UrlOverrideListener {
    	public void onUrlOverride(WebView view, String url, boolean override);
    }
    
    public interface InterceptListener {
    	public void onIntercept(WebView view, String lastUrl, String url);
    }
}
