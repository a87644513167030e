package music.wish.player.youtubeplayer.player.listener;

import android.view.MotionEvent;

/**
 * Sees the touches that reach the player view.
 */
public interface OnPlayerTouchListener {
    /**
     * Returns nothing, so it can observe a touch but cannot mark it as consumed.
     */
    void onPlayerTouch(MotionEvent event);
}
