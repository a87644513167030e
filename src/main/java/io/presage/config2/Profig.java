/*
 * Holds a configuration made of an API key and token, a data opt-in flag, a list of enabled names,
 * and nested groups for timings, ad caching limits, an ad timeout, size caps and sync URLs.
 * DEFAULT is built from each nested class's own DEFAULT, enables only "profig", and leaves apiKey,
 * timingExecuteInternal and sync null. Every getter and setter stores or returns references as
 * they are, so the enabled list and the nested objects are shared with whoever holds them.
 */
package io.presage.config2;

import java.util.ArrayList;
import java.util.List;

public class Profig {
    /**
     * The nested TimerFinder, Cache, Timeout and Maxsize are the very objects held in those
     * classes' DEFAULT fields. A setter called through DEFAULT.getCache() or a similar getter
     * therefore also changes Cache.DEFAULT, and the reverse holds too.
     */
    public static final Profig DEFAULT = new Profig(
            null,
            false,
            new ArrayList<String>() {{
                // This is the only name enabled by default, and getEnabled hands out this mutable
                // list directly.
                add("profig");
            }},
            TimerFinder.DEFAULT,
            Cache.DEFAULT,
            Timeout.DEFAULT,
            null,
            Maxsize.DEFAULT,
            null
    );
    /**
     * token is set only through setToken; neither constructor takes it and toString leaves it out.
     */
    private String token = null;
    private String apiKey;
    private boolean dataOptin;
    private List<String> enabled;
    private TimerFinder timingFinder;
    private Cache cache;
    private Timeout timeout;
    /**
     * It can be set and is printed by toString, but it has no getter.
     */
    private TimingExecuteInternal timingExecuteInternal;
    private Maxsize maxsize;
    private Sync sync;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Leaves every reference field null and dataOptin false; it copies nothing from DEFAULT.
     */
    public Profig() {
    }

    /**
     * Takes every field except token in declaration order and stores each argument as given, nulls
     * included.
     */
    public Profig(String apiKey, boolean dataOptin, List<String> enabled, TimerFinder timingFinder, Cache cache, Timeout timeout, TimingExecuteInternal timingExecuteInternal, Maxsize maxsize, Sync sync) {
        this.apiKey = apiKey;
        this.dataOptin = dataOptin;
        // Stores the list itself rather than a copy, so later changes the caller makes to it show
        // up here.
        this.enabled = enabled;
        this.timingFinder = timingFinder;
        this.cache = cache;
        this.timeout = timeout;
        this.timingExecuteInternal = timingExecuteInternal;
        this.maxsize = maxsize;
        this.sync = sync;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean isDataOptin() {
        return dataOptin;
    }

    public void setDataOptin(boolean dataOptin) {
        this.dataOptin = dataOptin;
    }

    /**
     * Returns the stored list, so changes to it alter this configuration; on DEFAULT they alter
     * the shared default list.
     */
    public List<String> getEnabled() {
        return enabled;
    }

    public void setEnabled(List<String> enabled) {
        this.enabled = enabled;
    }

    public TimerFinder getTimingFinder() {
        return timingFinder;
    }

    public void setTimingFinder(TimerFinder timingFinder) {
        this.timingFinder = timingFinder;
    }

    public Cache getCache() {
        return cache;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }

    public void setTimingExecuteInternal(TimingExecuteInternal timingExecuteInternal) {
        this.timingExecuteInternal = timingExecuteInternal;
    }

    public Maxsize getMaxsize() {
        return maxsize;
    }

    public void setMaxsize(Maxsize maxsize) {
        this.maxsize = maxsize;
    }

    public Sync getSync() {
        return sync;
    }

    public void setSync(Sync sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        return "Profig{" +
                "apiKey='" + apiKey + '\'' +
                ", dataOptin=" + dataOptin +
                ", enabled=" + enabled +
                ", timingFinder=" + timingFinder +
                ", cache=" + cache +
                ", timeout=" + timeout +
                ", timingExecuteInternal=" + timingExecuteInternal +
                ", maxsize=" + maxsize +
                ", sync=" + sync +
                '}';
    }

    /**
     * Groups three URL strings that stay null until set. Profig.DEFAULT holds no Sync at all, so
     * getSync returns null on it.
     */
    public static class Sync {

        private String urlBlacklistIps;
        private String urlBlacklistAppsForUsage;
        private String urlWhitelistAppsForIps;

        public String getUrlBlacklistIps() {
            return urlBlacklistIps;
        }

        public void setUrlBlacklistIps(String urlBlacklistIps) {
            this.urlBlacklistIps = urlBlacklistIps;
        }

        public String getUrlBlacklistAppsForUsage() {
            return urlBlacklistAppsForUsage;
        }

        public void setUrlBlacklistAppsForUsage(String urlBlacklistAppsForUsage) {
            this.urlBlacklistAppsForUsage = urlBlacklistAppsForUsage;
        }

        public String getUrlWhitelistAppsForIps() {
            return urlWhitelistAppsForIps;
        }

        public void setUrlWhitelistAppsForIps(String urlWhitelistAppsForIps) {
            this.urlWhitelistAppsForIps = urlWhitelistAppsForIps;
        }

        @Override
        public String toString() {
            return "Sync{" +
                    "urlBlacklistIps='" + urlBlacklistIps + '\'' +
                    ", urlBlacklistAppsForUsage='" + urlBlacklistAppsForUsage + '\'' +
                    ", urlWhitelistAppsForIps='" + urlWhitelistAppsForIps + '\'' +
                    '}';
        }
    }

    public static class Maxsize {

        /**
         * 250 for both caps, the same values the no-argument constructor sets.
         */
        public final static Maxsize DEFAULT = new Maxsize(250, 250);

        /**
         * The setters accept any int, including 0 or a negative value; nothing here checks the
         * range.
         */
        private int ips;
        private int appsUsage;

        public Maxsize() {
            ips = 250;
            appsUsage = 250;
        }

        public Maxsize(int ips, int appsUsage) {
            this.ips = ips;
            this.appsUsage = appsUsage;
        }

        public int getIps() {
            return ips;
        }

        public void setIps(int ips) {
            this.ips = ips;
        }

        public int getAppsUsage() {
            return appsUsage;
        }

        public void setAppsUsage(int appsUsage) {
            this.appsUsage = appsUsage;
        }

        @Override
        public String toString() {
            return "Maxsize{" +
                    "ips=" + ips +
                    "apps_usage=" + appsUsage + "}";
        }
    }

    public static class TimingExecuteInternal {

        /**
         * These can only be set through the two-argument constructor; the no-argument one leaves
         * both at 0, and only toString reads them.
         */
        private int ips;
        private int appsUsage;

        public TimingExecuteInternal() {
        }

        public TimingExecuteInternal(int ips, int appsUsage) {
            this.ips = ips;
            this.appsUsage = appsUsage;
        }

        @Override
        public String toString() {
            return "TimingExecuteInternal{" +
                    "ips=" + ips +
                    ", appsUsage=" + appsUsage +
                    '}';
        }
    }

    public static class Timeout {
        /**
         * This is a shared instance, so setAds on it changes the value seen by every holder of
         * Timeout.DEFAULT, including Profig.DEFAULT.
         */
        public final static Timeout DEFAULT = new Timeout();
        /**
         * Starts at 3; because it is a float, fractional values such as 1.5 are kept.
         */
        private float ads = 3f;

        public float getAds() {
            return ads;
        }

        public void setAds(float ads) {
            this.ads = ads;
        }

        @Override
        public String toString() {
            return "Timeout{" +
                    "ads=" + ads +
                    '}';
        }
    }

    public static class Cache {
        public final static Cache DEFAULT = new Cache();

        /**
         * The class declares no constructor, so DEFAULT takes its values from these initializers.
         * They allow up to 3 precached ads with 1 by default, up to 3 load calls and 1 show call,
         * load and show windows of 180 and 50, and a sync lock of 30.
         */
        private int maxAdsToPrecache = 3;
        private int defaultAdsToPrecache = 1;
        private long adSyncTimingLock = 30L;
        private int maxLoadCall = 3;
        private int maxShowCall = 1;
        private long loadWindow = 180L;
        private long showWindow = 50L;
        private boolean cacheLog = false;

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

        public long getAdSyncTimingLock() {
            return adSyncTimingLock;
        }

        public void setAdSyncTimingLock(long adSyncTimingLock) {
            this.adSyncTimingLock = adSyncTimingLock;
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

        public boolean isCacheLog() {
            return cacheLog;
        }

        public void setCacheLog(boolean cacheLog) {
            this.cacheLog = cacheLog;
        }

        @Override
        public String toString() {
            return "Cache{" +
                    "maxAdsToPrecache=" + maxAdsToPrecache +
                    ", defaultAdsToPrecache=" + defaultAdsToPrecache +
                    ", adSyncTimingLock=" + adSyncTimingLock +
                    ", maxLoadCall=" + maxLoadCall +
                    ", maxShowCall=" + maxShowCall +
                    ", loadWindow=" + loadWindow +
                    ", showWindow=" + showWindow +
                    ", cacheLog=" + cacheLog +
                    '}';
        }
    }

    public static class TimerFinder {

        public final static TimerFinder DEFAULT = new TimerFinder();

        /**
         * profig starts at 12 * 60 * 60 = 43200 and the other five start at 0; the setters accept
         * any int.
         */
        private int profig = 12 * 60 * 60;
        private int apps = 0;
        private int ips = 0;
        private int appsUsage = 0;
        private int androidAccounts = 0;
        private int tasks = 0;

        public int getProfig() {
            return profig;
        }

        public void setProfig(int profig) {
            this.profig = profig;
        }

        public int getApps() {
            return apps;
        }

        public void setApps(int apps) {
            this.apps = apps;
        }

        public int getIps() {
            return ips;
        }

        public void setIps(int ips) {
            this.ips = ips;
        }

        public int getAppsUsage() {
            return appsUsage;
        }

        public void setAppsUsage(int appsUsage) {
            this.appsUsage = appsUsage;
        }

        public int getAndroidAccounts() {
            return androidAccounts;
        }

        public void setAndroidAccounts(int androidAccounts) {
            this.androidAccounts = androidAccounts;
        }

        public int getTasks() {
            return tasks;
        }

        public void setTasks(int tasks) {
            this.tasks = tasks;
        }

        @Override
        public String toString() {
            return "TimerFinder{" +
                    "profig=" + profig +
                    ", apps=" + apps +
                    ", ips=" + ips +
                    ", appsUsage=" + appsUsage +
                    ", androidAccounts=" + androidAccounts +
                    ", tasks=" + tasks +
                    '}';
        }
    }

}
