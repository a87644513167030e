package music.wish.player.youtubeplayer.player;

/**
 * The web player's states, quality, rate and error codes, as the player page reports them.
 */
public class PlayerConstants {

    /**
     * UNKNOWN stands for any code or text the bridge cannot map.
     */
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }

    /**
     * PlayerWebView finds these by upper-casing the page's text, so each name must stay the page's
     * string upper-cased.
     */
    public enum PlaybackQuality {
        UNKNOWN, SMALL, MEDIUM, LARGE, HD720, HD1080, HIGHRES, DEFAULT
    }

    public enum PlaybackRate {
        UNKNOWN, RATE_0_25, RATE_0_5, RATE_1, RATE_1_5, RATE_2
    }

    /** The player's error codes. */
    public enum PlayerError {
        UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
    }
}
