package music.wish.player.youtubeplayer.player.listener;

import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;

/**
 * Events of the web player, delivered on the main thread.
 */
public interface PlayerEventListener {
    /**
     * Controls are not usable before this arrives; ActionCallback runs its action from here.
     */
    void onReady();

    void onStateChange(PlayerState state);

    void onPlaybackQualityChange(PlaybackQuality quality);

    void onPlaybackRateChange(PlaybackRate rate);

    /** The player reported an error. */
    void onError(PlayerError error);

    void onApiChange();

    /**
     * Position and duration are in seconds as floats, so fractions of a second come through.
     */
    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoLoadedFraction(float fraction);

    void onVideoId(String videoId);
}
