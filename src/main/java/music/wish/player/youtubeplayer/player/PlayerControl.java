/*
 * Contract for a bound player: load or cue a video by id from a seek position, and register event
 * listeners.
 */
package music.wish.player.youtubeplayer.player;

import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;

public interface PlayerControl {
    void cueVideo(String videoId, float seek);
    void loadVideo(String videoId, float seek);
    boolean addListener(PlayerEventListener listener);
}
