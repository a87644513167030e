package music.wish.player.youtubeplayer.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;

import music.wish.player.R;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.listener.ControlCallback;
import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;

/**
 * The web player: a WebView holding the player page (res/raw/youtube_player), which runs YouTube's
 * IFrame player. Commands go to the page's JavaScript functions; the page's events come back
 * through the bridge and reach the listeners on the main thread.
 */
public class PlayerWebView extends WebView implements PlayerControl {

    /** Name under which the page sees the bridge. */
    public static final String BRIDGE = "YouTubePlayerBridge";

    // Insertion order: on ready the listener added last acts last.
    private final Set<PlayerEventListener> listeners = new LinkedHashSet<>();
    /**
     * Bridge calls arrive off the main thread; everything the listeners get runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ControlCallback controlCallback;

    public PlayerWebView(Context context) {
        super(context);
    }

    /**
     * Loads the player page. When the page reports ready, the callback gets this player, then the
     * listeners get onReady.
     */
    public void bindTo(ControlCallback callback) {
        controlCallback = callback;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            // Without this, the page can't start playback until the user taps it. The setting
            // exists from API 17 on.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Added before the page loads, so its script finds the bridge from the start.
        addJavascriptInterface(new Bridge(), BRIDGE);
        // "\A" makes the whole resource one token. An empty resource makes next() throw.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.youtube_player), "UTF-8").useDelimiter("\\A");
        loadDataWithBaseURL("https://www.youtube.com", scanner.next(), "text/html", "utf-8", null);
        scanner.close();
    }

    @Override
    public boolean addListener(PlayerEventListener listener) {
        // Adding the same listener twice returns false, and it still gets each event once.
        return listeners.add(listener);
    }

    public boolean removeListener(PlayerEventListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void loadVideo(String videoId, float seek) {
        // The seek position is in seconds. A float prints as Java writes it: 12.5f becomes "12.5".
        loadUrl("javascript:loadVideo('" + videoId + "', " + seek + ")");
    }

    @Override
    public void cueVideo(String videoId, float seek) {
        loadUrl("javascript:cueVideo('" + videoId + "', " + seek + ")");
    }

    public void play() {
        loadUrl("javascript:playVideo()");
    }

    public void pause() {
        loadUrl("javascript:pauseVideo()");
    }

    public void seekTo(float seconds) {
        loadUrl("javascript:seekTo(" + seconds + ")");
    }

    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener may add or remove listeners while an event
                // is sent.
                for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                    event.send(listener);
                }
            }
        });
    }

    private interface Event {
        void send(PlayerEventListener listener);
    }

    /**
     * Called by the page's script (on the WebView's JavaScript thread); values arrive as text.
     */
    public class Bridge {

        @JavascriptInterface
        public void sendReady() {
            // Posted before the onReady dispatch on the same handler, so the callback gets the
            // player before any listener hears onReady.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (controlCallback != null) {
                        controlCallback.onPlayerControl(PlayerWebView.this);
                    }
                }
            });
            dispatch(listener -> listener.onReady());
        }

        /** The IFrame state code: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering, 5 cued. */
        @JavascriptInterface
        public void sendStateChange(String state) {
            final PlayerState playerState;
            switch (state) {
                case "-1": playerState = PlayerState.UNSTARTED; break;
                case "0": playerState = PlayerState.ENDED; break;
                case "1": playerState = PlayerState.PLAYING; break;
                case "2": playerState = PlayerState.PAUSED; break;
                case "3": playerState = PlayerState.BUFFERING; break;
                case "5": playerState = PlayerState.VIDEO_CUED; break;
                default: playerState = PlayerState.UNKNOWN;
            }
            dispatch(listener -> listener.onStateChange(playerState));
        }

        /** small, medium, large, hd720, hd1080, highres or default. */
        @JavascriptInterface
        public void sendPlaybackQualityChange(String quality) {
            // "hd720" gives HD720; text with no matching name gives UNKNOWN.
            final PlaybackQuality playbackQuality = valueOf(PlaybackQuality.class, quality, PlaybackQuality.UNKNOWN);
            dispatch(listener -> listener.onPlaybackQualityChange(playbackQuality));
        }

        /** 0.25, 0.5, 1, 1.5 or 2. */
        @JavascriptInterface
        public void sendPlaybackRateChange(String rate) {
            // "0.25" becomes "rate_0_25" and so RATE_0_25; "1" gives RATE_1.
            final PlaybackRate playbackRate = valueOf(PlaybackRate.class, "rate_" + rate.replace('.', '_'), PlaybackRate.UNKNOWN);
            dispatch(listener -> listener.onPlaybackRateChange(playbackRate));
        }

        /** The IFrame error code: 2, 5, 100, 101 or 150. */
        @JavascriptInterface
        public void sendError(String code) {
            final PlayerError error;
            switch (code) {
                case "2": error = PlayerError.INVALID_PARAMETER_IN_REQUEST; break;
                case "5": error = PlayerError.HTML_5_PLAYER; break;
                case "100": error = PlayerError.VIDEO_NOT_FOUND; break;
                // Both 101 and 150 map to the same error.
                case "101":
                case "150": error = PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER; break;
                default: error = PlayerError.UNKNOWN;
            }
            dispatch(listener -> listener.onError(error));
        }

        @JavascriptInterface
        public void sendApiChange() {
            dispatch(listener -> listener.onApiChange());
        }

        @JavascriptInterface
        public void sendVideoCurrentTime(String seconds) {
            // Text that isn't a number throws here, on the bridge thread, and no event is sent.
            final float second = Float.parseFloat(seconds);
            dispatch(listener -> listener.onCurrentSecond(second));
        }

        @JavascriptInterface
        public void sendVideoDuration(String seconds) {
            final float duration = Float.parseFloat(seconds);
            dispatch(listener -> listener.onVideoDuration(duration));
        }

        @JavascriptInterface
        public void sendVideoLoadedFraction(String fraction) {
            final float loaded = Float.parseFloat(fraction);
            dispatch(listener -> listener.onVideoLoadedFraction(loaded));
        }

        @JavascriptInterface
        public void sendVideoId(final String videoId) {
            dispatch(listener -> listener.onVideoId(videoId));
        }
    }

    /**
     * Looks up the upper-cased name among the constants, and gives the fallback when none has that
     * name.
     */
    private static <T extends Enum<T>> T valueOf(Class<T> type, String name, T fallback) {
        try {
            return Enum.valueOf(type, name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
