package music.wish.player.youtubeplayer.player.utils;

import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.PlayerWebView;
import music.wish.player.youtubeplayer.player.listener.ActionCallback;

/**
 * Keeps the last state the player reported.
 */
public class PlayerStateTracker extends ActionCallback {

    /**
     * Holds UNKNOWN until the first state change arrives.
     */
    private PlayerState state = PlayerState.UNKNOWN;

    /**
     * Nothing runs on ready; this class only records state changes.
     */
    @Override public void onAction() { }

    /**
     * The last report wins, and earlier states are not kept.
     */
    @Override public void onStateChange(PlayerState state) {
        this.state = state;
    }

    /** Listens to the player again; the player's set keeps one entry however often this runs. */
    public void attach(PlayerWebView player) {
        player.addListener(this);
    }
}
