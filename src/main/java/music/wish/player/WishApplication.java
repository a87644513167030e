package music.wish.player;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import music.wish.player.player.PlayerService;
import music.wish.player.repository.Database;
import music.wish.player.repository.PlaylistTracksDataProvider;
import music.wish.player.repository.PlaylistsDataProvider;
import music.wish.player.repository.RecentDataProvider;
import music.wish.player.youtubeplayer.player.YouTubePlayerView;

/**
 * The application: holds the app-wide objects (database, data providers, the running player
 * service and its player view), each made on first use.
 */
public class WishApplication extends Application {

    private static WishApplication instance;
    private YouTubePlayerView youTubePlayerView;
    private PlayerService playerService;
    private Database database;
    private PlaylistTracksDataProvider playlistTracksDataProvider;
    private PlaylistsDataProvider playlistsDataProvider;
    private RecentDataProvider recentDataProvider;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because every static accessor below reads instance and works only after
        // onCreate has run.
        instance = this;
        // The presage SDK is started for the app process here, with debug output on.
        io.presage.download.Settings2.getInstance().init(this, io.presage.download.Settings2.ProcessType.APP_PROCESS, null);
        io.presage.download.Settings2.getInstance().setDebug(true);
    }

    public static WishApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static YouTubePlayerView getYouTubePlayerView() {
        return instance.youTubePlayerView;
    }

    public static void setYouTubePlayerView(YouTubePlayerView view) {
        instance.youTubePlayerView = view;
    }

    public static PlayerService getPlayerService() {
        return instance.playerService;
    }

    public static void setPlayerService(PlayerService service) {
        instance.playerService = service;
    }

    /**
     * Matches by class name among all running services, with no limit on their count. The package
     * is not compared.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Made on first use. The lock is on the class, so concurrent first calls share one instance.
     */
    public static synchronized Database getDatabase() {
        if (instance.database == null) {
            instance.database = new Database(getAppContext());
        }
        return instance.database;
    }

    public static synchronized PlaylistTracksDataProvider getPlaylistTracksDataProvider() {
        if (instance.playlistTracksDataProvider == null) {
            instance.playlistTracksDataProvider = new PlaylistTracksDataProvider();
        }
        return instance.playlistTracksDataProvider;
    }

    public static synchronized PlaylistsDataProvider getPlaylistsDataProvider() {
        if (instance.playlistsDataProvider == null) {
            instance.playlistsDataProvider = new PlaylistsDataProvider();
        }
        return instance.playlistsDataProvider;
    }

    public static synchronized RecentDataProvider getRecentDataProvider() {
        if (instance.recentDataProvider == null) {
            instance.recentDataProvider = new RecentDataProvider();
        }
        return instance.recentDataProvider;
    }

    /**
     * Picasso.with returns its shared instance; nothing is cached here.
     */
    public static Picasso getPicasso() {
        return Picasso.with(getAppContext());
    }

    /**
     * The handler posts to the main looper whichever thread asks for it.
     */
    public static synchronized Handler getMainHandler() {
        if (instance.mainHandler == null) {
            instance.mainHandler = new Handler(Looper.getMainLooper());
        }
        return instance.mainHandler;
    }

    /**
     * A fixed-size list backed by the resource array, so add or remove throws.
     */
    public static List<String> getStringList(int resId) {
        return Arrays.asList(getAppContext().getResources().getStringArray(resId));
    }

    public static String getStringResource(int resId) {
        return getAppContext().getString(resId);
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }
}
