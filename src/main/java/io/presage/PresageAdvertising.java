/*
 * Coordinates one ad unit's ad requests: it asks the server which ads to show, keeps their assets
 * cached on the device, and reports results to an AdListener. loadAds, canShow and showAd all go
 * through syncAds, which posts to the ad_sync endpoint or reuses a recent response.
 * prepareAdSyncResponse then points cached asset URLs at local files and sets the shared active
 * flag through validateAds. precacheAds downloads the listed assets, and showAdFromSync hands the
 * prepared JSON to the AdManager, while serveAd asks ad_to_serve once and passes the answer
 * straight to the AdManager. Network work runs on a thread pool, listener callbacks are posted to
 * the main looper, and separate sliding windows of timestamps cap how often loads and shows are
 * accepted.
 */
package io.presage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Headers;

import io.presage.loader.AdCache;
import io.presage.loader.AdManager;
import io.presage.common.FileStorage;
import io.presage.ads.util.NamedValue;
import io.presage.download.DownloadObserver;
import io.presage.download.DownloadManager2;
import io.presage.download.Settings2;
import io.presage.lifecycle.Hideable;
import io.presage.lifecycle.Lifecycle;
import io.presage.config.Environment2;
import io.presage.config.NetworkUtils;
import io.presage.util.AdEventCache;
import io.presage.util.CampaignCache;
import io.presage.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor passes this instance to the AdManager as one of its arguments, and the Hideable,
 * Lifecycle and LifecycleListener hooks below each turn into a listener notification posted on the
 * main thread.
 */
public class PresageAdvertising implements Hideable, Lifecycle,
    LifecycleListener {

    /**
     * Passed to AdManager.handleResponse: Direct comes from serveAd's single ad_to_serve answer,
     * Precach from showAdFromSync with a prepared ad_sync response.
     */
    public enum AdServeMode {
        Direct,
        Precach
    };

    /** app context */
    private Context context;
    /**
     * Handler bound to the main looper; every notify method posts through it, so listener
     * callbacks run on the main thread whichever pool thread raised them.
     */
    private Handler mainHandler;
    /**
     * Worker pool for network and caching work; a cached pool starts a thread per concurrent task
     * and reuses idle ones.
     */
    private ExecutorService executor;
    /**
     * Replaced by each serveAd, loadAds, showAd and preloadAd call; posted callbacks read the
     * field when they run, so they reach whichever listener is current at that moment.
     */
    private AdListener adListener;
    private LifecycleListener eulaListener;
    /**
     * On-device store of campaign files for this ad unit, queried for readiness and pruned after
     * each precache.
     */
    private CampaignCache adCache;
    /**
     * Built from the most recent raw ad_sync body; supplies the asset list of each campaign and
     * starts the downloads.
     */
    private AdCache adSyncResponse;
    private AdManager adDisplayer;
    /**
     * Type of the sync that produced lastAdSync, used by syncAds to decide whether the cached
     * response may be reused.
     */
    private AdSyncType syncType;
    /**
     * Last prepared ad_sync response, with the URLs of already cached assets rewritten to local
     * files.
     */
    private JSONObject lastAdSync;
    /**
     * Wall-clock millis at which the last network sync started, compared against getTimeoutSeconds
     * to decide reuse.
     */
    private long lastSyncTime;
    /**
     * Set by validateAds from the ads' ad_unit objects and delivered by notifyAdRewarded.
     */
    private NamedValue reward;
    private AdEventCache cacheLogger = new AdEventCache();
    /**
     * Sent as app_user_id in both request kinds whenever it is non-null.
     */
    private String appUserId;

    /* @formatter:off */
    private LinkedList<Long> loadTimestamps;
    /**
     * Start times of accepted loads and shows, oldest first, read by the sliding-window rate
     * limits.
     */
    private LinkedList<Long> showTimestamps;
    
    private String adUnitId;
    /**
     * type of ad requested from the server
     */
    private String adType;

    /**
     * Count sent as ads_to_precache; 0 means not chosen yet, and syncAds then substitutes the
     * configured default.
     */
    private int adsToPrecache;

    /**
     * One-shot campaign id added to the next ad_sync request and cleared right after it is placed
     * there.
     */
    private String campaignToLoad;

    public static final String TAG = PresageAdvertising.class
            .getSimpleName();

    /**
     * Kinds of ad_sync request; toString yields the wire value sent as ad_sync_type.
     */
    private enum AdSyncType {
        LOAD("load"),
        CAN_SHOW("can_show"),
        SHOW("show");
        
        private final String value;
        
        AdSyncType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /* @formatter:on */

    @Override
    public void create() {
        // Each lifecycle hook maps to a listener callback: create posts onAdAvailable, start
        // onAdNotAvailable, pause onAdClosed and destroy onAdDisplayed.
        notifyAdAvailable();
    }

    @Override
    public void start() {
        notifyAdNotAvailable();
    }

    @Override
    public void pause() {
        notifyAdClosed();
    }

    @Override
    public void destroy() {
        notifyAdDisplayed();
    }

    @Override
    public void onStart() {
        // onStart and onStop forward to eulaListener's own onStart and onStop, skipped while it is
        // null.
        notifyEulaFound();
    }

    @Override
    public void onStop() {
        notifyEulaClosed();
    }

    @Override
    public void hide() {
        // Hiding posts the reward event with the reward parsed from the last validated response.
        notifyAdRewarded();
    }

    /**
     * Names pool threads Advertising #1, #2 and so on; the atomic counter keeps the numbers unique
     * when several threads are created at once.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Advertising #" + counter.getAndIncrement());
        }
    };

    /**
     * @param context app context
     * @param environment
     *            environment of application
     */
    public PresageAdvertising(final Context context, final Environment2 environment,
        final String adUnitId, final String adType) {
        // Keeps the application context so this object does not hold on to the caller's Activity
        // or other short-lived context.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.adType = adType;
        executor = Executors.newCachedThreadPool(threadFactory);
        mainHandler = new Handler(Looper.getMainLooper());
        // The AdManager receives the shared client, the environment, file storage and this
        // instance.
        adDisplayer = new AdManager(this.context, Settings2.getInstance().getClient(), environment, "ad", this, FileStorage.getInstance(this.context));
        adCache = new CampaignCache(this.context, adUnitId);
        loadTimestamps = new LinkedList<Long>();
        showTimestamps = new LinkedList<Long>();
        // Zero means no count has been chosen yet; syncAds replaces it with the default on first
        // use.
        adsToPrecache = 0;
        campaignToLoad = null;
        // active may be true, if prepareAdSyncResponse
        // determined it is false, it will refuse to do
        // anything
        this.active = true;
    }
    
    /**
     * Returns true if the "ad_unit" type matches the class adType OR no "ad_unit" was found or no 
     * class adType was set
     * 
     * @param adSync Ad synchronization JSON object
     * @return True if the "ad_unit" type matches the class adType, false on a parse error
     */
    private boolean validateAds(JSONObject adSync) {
        // Walks every ad; the last ad carrying both reward_name and reward_value sets the reward,
        // unless a type mismatch returns first. Example: adType interstitial and an ad_unit type
        // of video gives false, while a missing or empty type on either side is not compared at
        // all.
        try {
            //Initialize the reward with whatever was parsed in the ad sync response
            if (adSync.has("ad") && adSync.getJSONArray("ad").length() != 0) {
                JSONArray ads = adSync.getJSONArray("ad");
                for (int i = 0; i < ads.length(); i++) {
                    if(ads.getJSONObject(i).has("ad_unit")) {
                        if(ads.getJSONObject(i).getJSONObject("ad_unit").has("reward_name") && ads.getJSONObject(i).getJSONObject("ad_unit").has("reward_value")) {
                            // NamedValue receives the value first and the name second.
                            reward = new NamedValue(ads.getJSONObject(i).getJSONObject("ad_unit").getString("reward_value"), ads.getJSONObject(i).getJSONObject("ad_unit").getString("reward_name")); 
                        }
                        if(ads.getJSONObject(i).getJSONObject("ad_unit").has("type")) {
                            String reportedAdType = ads.getJSONObject(i).getJSONObject("ad_unit").getString("type");
                                if(reportedAdType!= null && !reportedAdType.isEmpty() && this.adType != null && !this.adType.isEmpty()) {
                                    if(!reportedAdType.equals(this.adType)) {
                                        return false;
                                    }
                                }
                            }
                    }
                }
            }   
        }
        catch(Exception e) {
            // Any JSON error, such as ad_unit not being an object, counts as failed validation,
            // which makes active false when called from prepareAdSyncResponse.
            return false;
        } 
        
        return true;
    }
    
    /**
     * A multi-threaded way to show one ad.
     * 
     * @param listener Ad listener object
     */
    public void serveAd(final AdListener listener) {
        // The listener is stored before any check so that even the early failures below reach it.
        adListener = listener;
        if(this.adType != null) {
            // Without an initialized Settings2 the request cannot be built, so the listener only
            // hears onAdNotAvailable.
            if ((false == Settings2.getInstance().isInitialized())
                || (executor == null)) {
                notifyAdNotAvailable();
            } else {
                final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // getDeviceInfo supplies the request body, and the ad selection is added
                        // under its content key.
                        final JSONObject jsonRequest = Settings2.getInstance()
                            .getClient().getClientInfo()
                            .getDeviceInfo();
                        JSONObject content = new JSONObject();
                        try {
                            content.put("type", adType);
                            if (adUnitId != null) {
                                content.put("ad_unit_id", adUnitId);
                            }
                            if (appUserId != null) {
                                content.put("app_user_id", appUserId);
                            }
                            jsonRequest.put("content", content);
                        } catch (final JSONException e) {
                            notifyAdNotAvailable();
                            Logger.error(
                                "PresageAdvertising", "adToServe", e);
                            return;
                        }
                        final String url = Settings2.getInstance()
                            .getClient()
                            .getUrl("ad_to_serve");
                        final Headers headers = Settings2.getInstance()
                            .getClient().getClientInfo().getApiHeaders();
                         // The shared client's timeout is set before every request because syncAds
                         // uses the same client.
                         Settings2.getInstance().getClient()
                             .setTimeout(Settings2.getInstance().getAdsTimeout());
                         Settings2.getInstance().getClient()
                            .sendRequestWithHeaders(
                                    url, headers, 1,
                                    jsonRequest.toString(),
                                    new DownloadObserver() {
                            
                                        @Override
                                        public void onError(final int statusCode, final String errorMessage) {
                                            notifyAdNotAvailable();
                                        }

                                        @Override
                                        public void onComplete(final String result) {
                                            try {
                                                final JSONObject response = new JSONObject(result);
                                                // Only the first key returned by keys() is checked;
                                                // an empty object makes next() throw, which the
                                                // catch turns into onAdNotAvailable.
                                                final String key = response.keys().next();
                                                if (key.equals("ad")) {
                                                    // A type mismatch reports error code 4, the same
                                                    // code used when adType is null.
                                                    if (validateAds(response) == false) {
                                                        notifyAdError(4);
                                                    } else { 
                                                        // A valid answer goes straight to display, skipping
                                                        // ad_sync and the asset cache entirely.
                                                        adDisplayer.handleResponse(response, AdServeMode.Direct);
                                                    }
                                                } else {
                                                    notifyAdNotAvailable();
                                                }
                                            } catch (final Exception e) {
                                                Logger.error("PresageAdvertising",
                                                    "adToServe onResponseReceived",
                                                        e);
                                                notifyAdNotAvailable();
                                            }
                                        }
                    
                                    }, null);
                    }
                };
                executor.execute(task);
            } 
        } else {
            // With no adType there is nothing to request, so error 4 is posted at once.
            notifyAdError(4);
        }
    }

    /**
     * Sliding-window limit: at most getMaxLoadCall() loads within getLoadWindow(). For example,
     * with batch 3 and 60s, a fourth load 20s after the first is refused. Once the oldest entry is
     * older than the window, only that single entry is dropped, not all expired ones.
     */
    private boolean checkLoadRateLimit() {
        boolean limit = false;
        final long now = System.currentTimeMillis();
        final long loadWindow = Settings2.getInstance().getLoadWindow();
        final int maxLoadCall = Settings2.getInstance().getMaxLoadCall();
        // The first call always passes and opens the window.
        if (loadTimestamps.size() == 0) {
            loadTimestamps.addLast(now);
        } else {
            // The window is configured in seconds while the timestamps are millis, hence the
            // factor 1000.
            long timeframe = (now - loadTimestamps.getFirst());
            if (timeframe < (loadWindow * 1000)) {
                // Refused calls are not recorded, so a burst of refusals does not keep the window
                // open.
                if (loadTimestamps.size() >= maxLoadCall) {
                    limit = true;
                } else {
                    loadTimestamps.addLast(now);
                }
            } else {
                // Example with batch 3 and 60s: loads at 0s, 10s and 20s, then one at 70s drops
                // the 0s entry, one at 72s drops the 10s entry, and one at 75s is refused because
                // 20s is still inside the window.
                loadTimestamps.pollFirst();
                loadTimestamps.addLast(now);
            }
        }
        return limit;
    }
    
	 /**
	 * Loads the default number of ads.
	 *
	 * @param listener
	 */
    public void preloadAd(final AdListener listener){
    	// Uses the configured default count; loadAds still caps it at the maximum.
    	loadAds(Settings2.getInstance().getDefaultAdsToPrecache(), listener);
    }
	 
    /**
     * Loads the given number of ads in a background thread.
     *
     * @param listener
     * @param adsToPrecache
     */
    public void loadAds(final int adsToPrecache, final AdListener listener) {
        // Error 4 is posted before the listener is stored, so it reaches whichever listener was
        // set earlier, if any.
        if (adType == null) {
            notifyAdError(4);
        } else {
	        // A non-positive count only logs a warning; no callback is posted and the stored count
	        // stays as it was.
	        if(adsToPrecache<1) {
	        	Logger.warn(TAG,
	                    "load was called with adsToPrecache="
	                    +adsToPrecache+". Must be > 0");
	        } else {
			    // Capped at getMaxAdsToPrecache(); values below 1 were already rejected above and leave
			    // the previous count unchanged.
			    this.adsToPrecache = ((adsToPrecache > Settings2.getInstance().getMaxAdsToPrecache()) ? Settings2.getInstance()
					    .getMaxAdsToPrecache() : adsToPrecache);
		        adListener = listener;
		        if ((false == Settings2.getInstance().isInitialized())
		            || (executor == null)) {
		            // Unlike serveAd and showAd, an uninitialized state reports error 0 here
		            // rather than onAdNotAvailable.
		            notifyAdError(0);
		        } else if (checkLoadRateLimit()) {
		            // A rate-limited load reports error 3 without touching the network.
		            notifyAdError(3);
		        } else {
		            final Runnable task = new Runnable() {
		                @Override
		                public void run() {
		                    try {
		                        // syncAds sets active through prepareAdSyncResponse, so the flag
		                        // checked next reflects this very response.
		                        final JSONObject adSync = syncAds(AdSyncType.LOAD);
		                        if (active == false) {
		                            notifyAdError(4);
		                        } else {
		                            // Passing true makes the cache callbacks report progress to
		                            // the listener.
		                            precacheAds(adSync, true);
		                            // The LOAD event is recorded only when caching started without
		                            // throwing.
		                            AdEventCache.addEvent(new AdEventCache.AdEvent(AdEventCache.EventType.LOAD, adUnitId));
		                        }
		                    } catch (final Exception e) {
		                        Logger.error("PresageAdvertising", "load", e);
		                        // Network, parse and cache failures all surface as error 0.
		                        notifyAdError(0);
		                    }
		                }
		            };
		            executor.execute(task);
		        }
	       }
        }
    }

    
    /**
     * Checks synchronously, waiting up to a timeout, whether an ad
     * is ready to be shown.
     *
     * @return false in case of an error or when no ad is ready to be shown.
     */
    public boolean canShow() {
        // Stays false when adType is null, Settings2 is uninitialized, or the wait fails.
        boolean result = false;
        if (adType == null) {
        	notifyAdError(4);
        } else {
	        if (true == Settings2.getInstance().isInitialized()) {
	            try {
	                // Blocks the calling thread for up to getAdsTimeout seconds waiting on the
	                // AsyncTask; on timeout the task keeps running but its answer is dropped.
	                result = new CanShowTask().execute().get(
	                        (long) Settings2.getInstance().getAdsTimeout(),
	                        TimeUnit.SECONDS);
	                // The outcome is recorded as a can-show event, and every failure path below
	                // records false.
	                AdEventCache.addEvent(new AdEventCache.AdEvent(result, adUnitId));
	            } catch (final InterruptedException e) {
	                Logger.error("PresageAdvertising",
	                    "canShow", e);
	                AdEventCache.addEvent(new AdEventCache.AdEvent(false, adUnitId));
	            } catch (final ExecutionException e) {
	                Logger.error("PresageAdvertising",
	                    "canShow", e);
	                AdEventCache.addEvent(new AdEventCache.AdEvent(false, adUnitId));
	            } catch (final TimeoutException e) {
	                Logger.error("PresageAdvertising",
	                    "canShow", e);
	                AdEventCache.addEvent(new AdEventCache.AdEvent(false, adUnitId));
	            }
	        }
        }
        return result;
    }

    
    /**
     * Runs the readiness check off the calling thread so canShow can wait on it with a timeout.
     */
    private class CanShowTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return this.checkCanShow(params);
        }
        
        protected Boolean checkCanShow(Void... params) {
            try {
                // An offline device answers false without contacting the server.
                if (false == NetworkUtils.isNetworkConnected(context))
                    return false;
                
                // Refreshes or reuses lastAdSync; the return value is not needed because the field
                // holds the same object.
                syncAds(AdSyncType.CAN_SHOW);
                if (!active) {
                    return false;
                }
                
                // The cache refresh runs in parallel and does not delay the answer; it reads
                // lastAdSync when it runs, which may be a newer response by then, and passes false
                // so the listener is not notified.
                if (executor != null) {
                    final Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try{
                                precacheAds(lastAdSync, false);
                            } catch (final Exception e) {
                                Logger.error("PresageAdvertising",
                                    "CanShowTask", e);
                            }
                        }
                    };
                    executor.execute(task);
                }
                
                // Only peeks at the show window, so asking does not use up a show.
                if (PresageAdvertising.this.isShowRateLimited()) {
                    return false;
                }
               
                if (lastAdSync == null)
                    return false;
                if(lastAdSync.has("ad")==false)
                    return false;
                if(lastAdSync.getJSONArray("ad").length() < 1)
                    return false;
                
                // Every listed ad needs a non-null id and campaign_id and completely cached files;
                // the loop stops at the first ad that fails, and the answer is then false.
                boolean loopActive = true;
                for(int i=0; i<lastAdSync.getJSONArray("ad").length() && loopActive==true ; i++) {
                    JSONObject aCampaign = lastAdSync.getJSONArray("ad")
                        .getJSONObject(i);
                    if(aCampaign.has("id")==false) {
                        loopActive=false;
                    }
                    else if(aCampaign.isNull("id")) {
                        loopActive=false;
                    }
                    else if(aCampaign.has("campaign_id")==false) {
                        loopActive=false;
                    }
                    else if(aCampaign.isNull("campaign_id")) {
                        loopActive=false;
                    }
                    else {
                        // Readiness compares the campaign's expected asset directories, derived
                        // from adSyncResponse, with what the cache holds.
                        boolean isCampaignReady= adCache.isComplete(
                                aCampaign.getString("campaign_id"), 
                                    adCache.getDirectories(adSyncResponse.findAssets(
                                            aCampaign.getString("campaign_id") )));
                        if(isCampaignReady==false) {
                            loopActive=false;
                        }
                    }
                }
                if(loopActive==false) {
                    return false;
                }
            } catch (final Exception e) {
                Logger.error("PresageAdvertising",
                    "CanShowTask", e);
                // Any exception, including a malformed ad entry, answers false.
                return false;
            }
            return true;
        }
    }

    /**
     * Checks the show rate limit without recording a show.
     */
	private boolean isShowRateLimited() {
		// Unlike checkShowRateLimit it never drops expired entries, so it reports a limit only
		// while the oldest recorded show is inside the window and the list is full. Example with
		// max 2 and 60s: shows at 0s and 30s make a check at 45s return true and one at 61s return
		// false.
		boolean limit = false;
		long now = System.currentTimeMillis();
		long showWindow = Settings2.getInstance().getShowWindow();
		int maxShowCall = Settings2.getInstance().getMaxShowCall();
		// No shows recorded yet means no limit.
		if (showTimestamps.size() == 0) {
		}
		else {
			long timeframe = (now - showTimestamps.getFirst());
			if (timeframe < (showWindow * 1000)) {
			    if (showTimestamps.size() >= maxShowCall) {
			    	limit = true;
			    }
			}
		}
		return limit;
	}
	
    /**
     * Records a show and checks the show rate limit.
     */
    private boolean checkShowRateLimit() {
        // Same sliding window as checkLoadRateLimit, applied to shows; a permitted call is
        // recorded here, before the show task runs and whether or not an ad turns out to be ready.
        boolean limit = false;
        final long now = System.currentTimeMillis();
        final long showWindow = Settings2.getInstance()
            .getShowWindow();
        final int maxShowCall = Settings2.getInstance().getMaxShowCall();
        if (showTimestamps.size() == 0) {
            showTimestamps.addLast(now);
        } else {
            long timeframe = (now - showTimestamps.getFirst());
            if (timeframe < (showWindow * 1000)) {
                if (showTimestamps.size() >= maxShowCall) {
                    limit = true;
                } else {
                    showTimestamps.addLast(now);
                }
            } else {
                showTimestamps.pollFirst();
                showTimestamps.addLast(now);
            }
        }
        return limit;
    }

    /**
     * Shows an ad.
     *
     * @param listener
     */
    public void showAd(final AdListener listener) {
    	// Stored first so the adType error below reaches this listener.
    	adListener = listener;
        if (adType == null) {
        	notifyAdError(4);
         } else {
	       if ((false == Settings2.getInstance().isInitialized())
	           || (executor == null)) {
	           notifyAdNotAvailable();
	       } else if (checkShowRateLimit()) {
	           notifyAdError(3);
	      } else {
			// active may be false, depending on ad_type and handled by runnable
			final Runnable task = new Runnable() {
			@Override
			public void run() {
			try {
			    boolean campaignIsReady = false;
			    // A SHOW sync always reuses a cached response that is still fresh, whatever type
			    // produced it.
			    syncAds(AdSyncType.SHOW);
			    if(active==false) {
			        notifyAdError(4);
			    } else {
			        // Only the first ad in the list is checked for readiness, and it decides
			        // whether anything is shown.
			        if(lastAdSync.has("ad") 
			            && lastAdSync.getJSONArray("ad").length() != 0
				        && lastAdSync.getJSONArray("ad").getJSONObject(0) != null
				        && lastAdSync.getJSONArray("ad").getJSONObject(0).
				            getString("campaign_id") != null) {
		
				        // Ready means all of the first campaign's asset directories are complete
				        // in the cache.
				        campaignIsReady= adCache.isComplete(lastAdSync
				        .getJSONArray("ad").getJSONObject(0)
				        .getString("campaign_id"), 
				        adCache.getDirectories(adSyncResponse.findAssets(lastAdSync
				        .getJSONArray("ad").getJSONObject(0).getString("campaign_id"))));
			        } else {
			            campaignIsReady=false;
			        }
			        
			        // The cache is refreshed before showing, whether or not the first campaign is
			        // ready; passing false keeps it silent.
			        precacheAds(lastAdSync, false);
			        if (campaignIsReady == true) {
			            showAdFromSync(lastAdSync);
			        } else {
			    		notifyAdNotAvailable();
			    	}
			    }
			} catch (Exception e) {
				Logger.error("PresageAdvertising", "show", e);
				notifyAdError(0);
			} finally {
		            // The SHOW event is recorded in every outcome, and a failure while recording
		            // only logs a warning so it cannot replace the show result.
		            try {
		                AdEventCache.addEvent(new AdEventCache.AdEvent(AdEventCache.EventType.SHOW, adUnitId));
		            } catch (Exception e) {
		            	Logger.warn(TAG, 
		            			"Error during CacheLogger Feature");
		            }
			}
			}};
		executor.execute(task);
	       }
        }
    }

    /**
     * Synchronized because load, canShow and show tasks can run on different pool threads and all
     * read and write lastAdSync, lastSyncTime, syncType and adSyncResponse.
     */
    private synchronized JSONObject syncAds(final AdSyncType syncType) throws IOException,
            JSONException {
        // reuse the cached lastAdSync while it is recent enough
        if (this.lastAdSync != null && ((System
                .currentTimeMillis() - lastSyncTime) < Settings2
                .getInstance().getTimeoutSeconds() * 1000L)) {

                Logger.info(PresageAdvertising.TAG,
                        "lastAdSyncCall was " + ((System.currentTimeMillis() - lastSyncTime) / 1000L)
                                + "s ago");
                // Reuse is refused only when the cached response came from a SHOW and a LOAD is
                // requested. Example with a 30s timeout: a CAN_SHOW 10s after a LOAD reuses the
                // cache, while a LOAD 10s after a SHOW falls through to a new request.
                if (this.syncType != AdSyncType.SHOW || syncType != AdSyncType.LOAD) {
                    // Re-running prepare on the cached JSON rewrites URLs to any files cached
                    // since the last sync and recomputes active; org.json writes "/" as "\/", which the
                    // rewrite would not match.
                    this.lastAdSync= this.prepareAdSyncResponse(this.lastAdSync.toString().replace("\\/", "/"));
                    this.syncType = syncType;
                    return this.lastAdSync;
                }
            }

        // The timestamp is taken before the request, so freshness counts from when the request
        // started.
        this.lastSyncTime = System.currentTimeMillis();
        this.syncType = syncType;
        if (this.adsToPrecache == 0) {
            this.adsToPrecache = Settings2.getInstance().getDefaultAdsToPrecache();
        }
        final JSONObject jsonRequest = Settings2.getInstance().getClient().getClientInfo()
                .getDeviceInfo();
        JSONObject content = new JSONObject();
        content.put("ad_sync_type", syncType.toString());
        if (adType != null) {
            content.put("type", adType);
        }
        if (adUnitId != null) {
            content.put("ad_unit_id", adUnitId);
        }
        // Tells the server which campaigns already have files on the device.
        content.put("cached", getCachedCampaignIds());
        content.put("ads_to_precache", this.adsToPrecache);
        if (campaignToLoad != null) {
            content.put("campaign_to_load", campaignToLoad);
        }
        jsonRequest.put("content", content);
        // Cleared once it is placed in the request, so it is sent at most once.
        campaignToLoad = null;
        if (appUserId != null) {
            // app_user_id still reaches the request because content was added to jsonRequest as
            // the same object and is only serialized below.
            content.put("app_user_id", appUserId);
        }
        
        final String url = Settings2.getInstance().getClient()
                .getUrl("ad_sync");
        final Headers headers = Settings2.getInstance().getClient()
                .getClientInfo().getApiHeaders();
        Settings2.getInstance().getClient()
                .setTimeout(Settings2.getInstance().getAdsTimeout());
        // Blocking call on the current thread; an I/O failure or unreadable body propagates to the
        // caller's catch.
        String rawResponse = Settings2.getInstance().getClient().execute(url, headers,
                1, jsonRequest.toString()).body().string();
        // Built from the unrewritten body, so its asset URLs stay the remote ones that
        // prepareAdSyncResponse searches for.
        adSyncResponse = new AdCache(rawResponse);
        lastAdSync = prepareAdSyncResponse(rawResponse);
        // Pending ad events are flushed after each network sync.
        AdEventCache.flush();
        return lastAdSync;
    }
    
    private JSONObject prepareAdSyncResponse(String rawAdSync) throws JSONException 
    {
        final JSONObject adSync = new JSONObject(rawAdSync);
        if (adCache == null)
            adCache = new CampaignCache(context, adUnitId);
        if (adSyncResponse == null) {
            adSyncResponse = new AdCache(rawAdSync);
        }
        if (adSync.has("ad") && adSync.getJSONArray("ad").length() != 0) {
            JSONArray adStrings = adSync.getJSONArray("ad");

            for (int i = 0; i < adStrings.length(); i++) {
                final String campaignId;
                if (adStrings.getJSONObject(i).has("campaign_id") == false) {
                    throw new JSONException("campaign_id key "
                            + "in ad object doesn't exist");
                }
                campaignId = adStrings.getJSONObject(i).getString("campaign_id");
                if (campaignId.isEmpty()) {
                    throw new JSONException("campaign_id key is null");
                }
                final String oneCachedFile = adCache.getFirstFile(campaignId);
                if (oneCachedFile != null && oneCachedFile.isEmpty() == false) {
                    // point the cached assets to their local files
                    for (DownloadManager2.DownloadRequest dlr : adCache.buildRequests(adSyncResponse.findAssets(campaignId),
                            campaignId, oneCachedFile, false)) {
                        // Replacements accumulate in rawAdSync across iterations, and each URL is
                        // replaced everywhere it occurs in the text.
                        rawAdSync = rawAdSync.replace(dlr.getUrl(),
                                                "file://"
                                                    + dlr.getDirectory()
                                                    + File.separator
                                                    + dlr.getFileName()
                                                );
                    }
                    // Only ad i is copied back from the rewritten text; the other ads keep their
                    // earlier form until their own turn.
                    JSONObject obj = new JSONObject(rawAdSync);
                    adSync.getJSONArray("ad").put(i, obj.getJSONArray("ad").getJSONObject(i));
                } else {
                    Logger.debug("prepareAdSyncResponse",
                            "The campaign " + campaignId
                                    + " isn't in the cache folder yet");
                }
            }
        } else {
            Logger.warn(TAG, "ad key doesn't exist or is empty");
        }
        // active is recomputed on every prepare, including reuse of the cached response.
        active = validateAds(adSync);
        return adSync;
    }

    /**
     * Does nothing while active is false. The precache flag separates a requested load, which
     * reports to the listener, from the silent refreshes done by canShow and showAd.
     */
    private void precacheAds(final JSONObject adSync, final boolean precache) {
        if (active) {
            try {
                if (adSync != null && adSync.has("cache") && adSync.getJSONArray("cache").length() != 0) {
                    AdCache.CacheCallback cb = new AdCache.CacheCallback() {
                        @Override
                        public void onStart() {
                            if (precache) {
                                // The start of downloads is reported as onAdLoaded.
                                notifyAdLoaded();
                            }
                        }
                        
                        @Override
                        public void onSuccess() {
                            if(precache) {
                                // Completion is reported through onAdError with code 2.
                                notifyAdError(2);
                            }
                        }
                    };
                    adSyncResponse.precacheAds(context, adUnitId, cb);
                } else if (precache) {
                    // A load whose response lists nothing to cache is reported as
                    // onAdNotAvailable.
                    notifyAdNotAvailable();
                }
                // Campaign files not listed in the latest response are removed, even when nothing
                // was downloaded.
                adCache.deleteUnlisted(adSyncResponse.getCampaignIds());
            } catch (final Exception e) {
                Logger.error("PresageAdvertising",
                    "precacheAdsFromAdSync", e);
                if(precache) {
                    notifyAdError(0);
                }
            }
        }
    }

    /**
     * Hands a non-empty ad list to the AdManager in Precach mode; an inactive state reports error
     * 4 and an empty list onAdNotAvailable.
     */
    private void showAdFromSync(final JSONObject adSync) {
        if (active == false){
            notifyAdError(4);
        } else {
            try {
                if (adSync.has("ad") 
                    && adSync.getJSONArray("ad").length() != 0) {
                    adDisplayer.handleResponse(adSync, AdServeMode.Precach);
                } else {
                    notifyAdNotAvailable();
                }
            } catch (final Exception e) {
                Logger.error("PresageAdvertising",
                    "showAdFromAdSync", e);
                notifyAdError(0);
            }
        }
    }

    /**
     * Builds the cached list for the request; with no files on disk the result is an empty array,
     * never null.
     */
    private JSONArray getCachedCampaignIds() {
        final JSONArray ids = new JSONArray();
        final ArrayList<String> cids = adCache.listCampaignFiles();
        if (cids.size() >= 1) {
            for (String id : cids) {
                ids.put(id);
            }
        }
        return ids;
    }
    
    /**
     * Set by prepareAdSyncResponse from validateAds; while false, load, show and precache refuse
     * to proceed.
     */
    private boolean active;

    // listener
    private void notifyAdNotAvailable() {
        // Callbacks are posted rather than called so the listener runs on the main thread;
        // anything the listener throws is caught and only logged.
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdNotAvailable();
                        }
                    } catch (final Exception e) {
                        Logger.warn(
                            TAG,
                            "mIADHandler was NULL (onAdNotAvailable)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    
    
    private void notifyAdAvailable() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdAvailable();
                        }
                    } catch (final Exception e) {
                        Logger.warn(
                            TAG,
                            "mIADHandler was NULL (onAdAvailable)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    
    
    private void notifyAdLoaded() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    } catch (final Exception e) {
                        Logger.warn(
                            TAG,
                            "mIADHandler was NULL (onAdLoaded)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    

    private void notifyAdClosed() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    } catch (final Exception e) {
                        Logger.warn(
                            TAG,
                            "mIADHandler was NULL (onAdClosed)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    

    private void notifyAdDisplayed() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdDisplayed();
                        }
                    } catch (final Exception e) {
                        Logger.warn(
                            TAG,
                            "mIADHandler was NULL (onAdDisplayed)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    

    /**
     * The error code is captured by the posted runnable, so each post delivers its own value.
     */
    private void notifyAdError(final int errorCode) {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adListener != null) {
                            adListener.onAdError(errorCode);
                        }
                    } catch (final Exception e) {
                        Logger.warn(TAG,
                            "mIADHandler was NULL (onAdError)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    
    /**
     * Posted the same way as the ad callbacks, but aimed at eulaListener.
     */
    private void notifyEulaFound() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (eulaListener != null) {
                            eulaListener.onStart();
                        }
                    } catch (final Exception e) {
                        Logger.warn(TAG,
                            "mIEulaHandler was NULL (onEulaFound)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    

    private void notifyEulaClosed() {
        if (mainHandler != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (eulaListener != null) {
                            eulaListener.onStop();
                        }
                    } catch (final Exception e) {
                        Logger.warn(TAG,
                            "mIEulaHandler was NULL (onEulaClosed)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
    
    /**
     * The listener must also implement AppEventListener; otherwise the cast throws and the catch
     * only logs a warning, so no reward is delivered. A null reward is passed on as is.
     */
    private void notifyAdRewarded() {
        if (mainHandler != null) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (adListener != null) {
                                ((AppEventListener)adListener).onEvent(reward);
                            }
                        } catch (final Exception e) {
                            Logger.warn(TAG,
                                "mIADHandler was NULL (onAdRewarded)");
                    }
                }
            };
            mainHandler.post(r);
        }
    }
}
