package music.wish.player.youtubeplayer.player.utils;

/**
 * Held by the player view; nothing is relayed through it yet.
 */
public class PlayerEventRelay {
}
