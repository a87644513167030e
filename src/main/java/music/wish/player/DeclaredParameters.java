package music.wish.player;

/**
 * Names shared between the player's parts.
 */
public class DeclaredParameters {

    /** Extra set on the notification's intent: the screen was opened from the notification. */
    public static final String notificationSource = "notificationSource";
}
