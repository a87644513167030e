/*
 * Holds process-wide SDK settings. Through init, it builds the ApiClient shared with
 * DownloadManager2 and the Environment2 instance. init does quick setup on the calling thread,
 * then a background thread sets the API key and user id, marks the settings initialized and calls
 * the callback. The other fields are plain values with getters and setters. None are checked, and
 * the collection setters keep the caller's own object, so later changes by the caller show
 * through. client and environment stay null until init runs, and aaid until its background thread
 * sets it.
 */
package io.presage.download;

import android.content.Context;

import io.presage.config.Environment2;
import io.presage.provider.PresageProvider;
import io.presage.util.AdvertisingIdClient;
import io.presage.util.DeviceUtils;
import io.presage.util.Logger;
import io.presage.util.ResourceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Settings2 {

    /**
     * Called on the background thread started by init, not the caller's thread, after the client
     * has its key and user.
     */
    public interface InitCallback {
        void onInitialized();
    }

    public enum ProcessType {
        APP_PROCESS, SERVICE_PROCESS
    }
    
    /**
     * Created lazily on the first getInstance call.
     */
    private static Settings2 instance;
    
    public static final String TAG = Settings2.class.getSimpleName();

    private Environment2 environment;

    private ApiClient client;

    /**
     * These defaults hold until a setter replaces them.
     */
    private float adsTimeout = 3;

    private boolean debug = false;

    private boolean offline = false;

    private int maxAdsToPrecache = 3;

    private int defaultAdsToPrecache = 1;

    private long timeoutSeconds = 30;

    private int maxLoadCall = 3;

    private int maxShowCall = 1;

    private long loadWindow = 180;

    private long showWindow = 50;

    private boolean enabled = false;

    /**
     * Package-private with no getter. It is null until init sets an empty list or setBlockedUrls
     * stores one.
     */
    List<String> blockedUrls;

    /**
     * Volatile because the background thread in init writes it and other threads read it through
     * isInitialized.
     */
    private volatile boolean initialized = false;
    
    private Set<String> allowedPackages;

    private Set<String> blockedPackages;

    private Set<String> trustedHosts;
    
    /**
     * Volatile for the same reason: the background thread writes it while other threads may call
     * getAaid.
     */
    private volatile String aaid;
    
    public static Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2();
        }
        
        return instance;
    }
    
    private Settings2() {}

    public void init(final Context appContext, ProcessType type, final InitCallback callback) {
        // The guard only takes effect once the background thread has finished, since initialized
        // is set there. A second call made before then runs the setup again.
        if (initialized) {
            return;
        }
        
        // Replaces any list passed to setBlockedUrls earlier.
        blockedUrls = new ArrayList<>();

        final Context context = appContext.getApplicationContext();
        // APP_PROCESS builds the client with false; SERVICE_PROCESS and any other value build it
        // with true.
        switch (type) {
            case APP_PROCESS:
                client = new ApiClient(context, false);
                break;
            case SERVICE_PROCESS:
                client = new ApiClient(context, true);
                break;
            default:
                client = new ApiClient(context, true);
                Logger.warn(TAG, "init type is not good");
                break;
        }
        // Done synchronously, so DownloadManager2 accepts downloads as soon as init returns,
        // before the background thread sets the API key and user.
        DownloadManager2.getInstance().setHttpClient(client);
        
        environment = new Environment2();
        // Uses appContext as passed, whereas the client receives its application context.
        environment.setup(appContext, appContext.getPackageName());
        
        new Thread(new Runnable() {
            @Override
            public void run() {

                client.setApiKey(new String[]{PresageProvider.getApiKey(context)});

                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    aaid = adInfo.getId();

                    // A null id is turned into an exception so it takes the same fallback as a
                    // failed lookup.
                    if (aaid == null) {
                        throw new Exception("aaid is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // The DeviceUtils device id then stands in as the user id.
                    aaid = DeviceUtils.getDeviceId(context);
                }

                client.setUser(aaid);
                
                // Set after setUser, so isInitialized returning true means the client already has
                // its key and user.
                initialized = true;
                
                if (callback != null) {
                    callback.onInitialized();
                }
                // Replays the requests queued while the SDK was not set up.
                ResourceRegistry.getInstance().onDone();
            }
        }).start();
    }

    public void setBlockedUrls(List<String> blockedUrls) {
        this.blockedUrls = blockedUrls;
    }

    public int getMaxAdsToPrecache() {
        return maxAdsToPrecache;
    }

    public void setMaxAdsToPrecache(int maxAdsToPrecache) {
        this.maxAdsToPrecache = maxAdsToPrecache;
    }

    public int getDefaultAdsToPrecache() {
        return defaultAdsToPrecache;
    }

    public void setDefaultAdsToPrecache(int defaultAdsToPrecache) {
        this.defaultAdsToPrecache = defaultAdsToPrecache;
    }

    public long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getMaxLoadCall() {
        return maxLoadCall;
    }

    public void setMaxLoadCall(int maxLoadCall) {
        this.maxLoadCall = maxLoadCall;
    }

    public int getMaxShowCall() {
        return maxShowCall;
    }

    public void setMaxShowCall(int maxShowCall) {
        this.maxShowCall = maxShowCall;
    }

    public long getLoadWindow() {
        return loadWindow;
    }

    public void setLoadWindow(long loadWindow) {
        this.loadWindow = loadWindow;
    }

    public long getShowWindow() {
        return showWindow;
    }

    public void setShowWindow(long showWindow) {
        this.showWindow = showWindow;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ApiClient getClient() {
        return client;
    }

    public Environment2 getEnvironment() {
        return environment;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public float getAdsTimeout() {
        return adsTimeout;
    }

    public void setAdsTimeout(float adsTimeout) {
        this.adsTimeout = adsTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public Set<String> getAllowedPackages() {
        return allowedPackages;
    }

    public void setAllowedPackages(Set<String> allowedPackages) {
        this.allowedPackages = allowedPackages;
    }

    public Set<String> getBlockedPackages() {
        return blockedPackages;
    }

    public void setBlockedPackages(Set<String> blockedPackages) {
        this.blockedPackages = blockedPackages;
    }

    public Set<String> getTrustedHosts() {
        return trustedHosts;
    }

    public void setTrustedHosts(Set<String> trustedHosts) {
        this.trustedHosts = trustedHosts;
    }
}
