package music.wish.player.youtubeplayer.player.listener;

import music.wish.player.youtubeplayer.player.PlayerControl;

/**
 * Receives the player control once the web player is ready.
 */
public interface ControlCallback {
    /**
     * Called with the control of the player that has become ready.
     */
    void onPlayerControl(PlayerControl playerControl);
}
