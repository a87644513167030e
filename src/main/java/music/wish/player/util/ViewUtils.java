package music.wish.player.util;

import android.graphics.drawable.Drawable;

public class ViewUtils {
	/**
	 * Shared by all calls; it must stay empty, since every drawable is given this same array.
	 */
	private static final int[] EMPTY_STATE = new int[0];

    /**
     * Clears the state of the given {@link Drawable}
     */
    public static void clearDrawableState(Drawable drawable)
    {
        if(drawable != null)
        {
            drawable.setState(EMPTY_STATE);
        }
    }


}
