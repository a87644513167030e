package music.wish.player.youtubeplayer.player.utils;

/**
 * Held by the player view; nothing is relayed through it.
 */
public class PlayerEventRelay {
}
