package music.wish.player;

/**
 * Settings for the outside services. Each can be set before use (tests do) or given as a system
 * property at start; runs point them at the local stand-in (stubs.YouTubeServer).
 */
public class ApiKeys
{
    /** Data API key, sent as the key parameter of every request. */
    public static String YOUTUBE_API_KEY = System.getProperty("wish.youtube.key", "");

    /** Root URL of the Data API (the client's setRootUrl; its service path youtube/v3/ follows it). */
    public static String YOUTUBE_ROOT_URL = System.getProperty("wish.youtube.root", "https://www.googleapis.com/");

    /** Search suggestions: the typed text is appended URL-encoded; the answer is ["text",["suggestion",..]]. */
    public static String SUGGESTION_URL = System.getProperty("wish.suggest.url",
            "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=");

    /** Ad unit of the interstitial shown after a playlist is made. */
    public static String INTERSTITIAL_AD_UNIT = System.getProperty("wish.ad.interstitial", "");

    /** Ad unit served when the popup player is closed. */
    public static String BACKGROUND_AD_UNIT = System.getProperty("wish.ad.background", "");

    /** The player's video source, flipped by the HD buttons. */
    public static int DEFALT_VIDEO_SOURCE = 1;
}
