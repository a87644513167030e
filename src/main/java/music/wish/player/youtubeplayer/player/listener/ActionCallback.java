package music.wish.player.youtubeplayer.player.listener;

import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;

/**
 * A listener that only acts when the player is ready.
 */
public abstract class ActionCallback implements PlayerEventListener {

    /**
     * Runs from onReady every time the player reports ready, so a player that becomes ready again
     * runs the action again.
     */
    public abstract void onAction();

    /**
     * All other events are ignored below, so a subclass overrides only the events it needs.
     */
    @Override public void onReady() {
        onAction();
    }

    @Override public void onStateChange(PlayerState state) { }

    @Override public void onPlaybackQualityChange(PlaybackQuality quality) { }

    @Override public void onPlaybackRateChange(PlaybackRate rate) { }

    @Override public void onError(PlayerError error) { }

    @Override public void onApiChange() { }

    @Override public void onCurrentSecond(float second) { }

    @Override public void onVideoDuration(float duration) { }

    @Override public void onVideoLoadedFraction(float fraction) { }

    @Override public void onVideoId(String videoId) { }
}
