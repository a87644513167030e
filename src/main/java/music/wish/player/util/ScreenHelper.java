package music.wish.player.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes in pixels, for the current orientation, and a hit test for views.
 */
public class ScreenHelper
{
	/**
	 * A fresh DisplayMetrics is filled on each call, so the sizes follow the current rotation.
	 */
	private static DisplayMetrics getDisplayMetrics(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getScreenWidth(Context context)
	{
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getStatusBarHeight(Context context)
	{
		return getSystemDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context)
	{
		return getSystemDimension(context, "navigation_bar_height");
	}

	private static int getSystemDimension(Context context, String name)
	{
		int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
		// Id 0 means the platform has no such dimension, and 0 px is returned.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * True when the point (in the parent's coordinates) lies within the view as drawn, translation
	 * included.
	 */
	public static boolean hitTest(View v, int x, int y)
	{
		// Adding 0.5 before the cast rounds positive values: 2.6 gives 3, while -2.6 gives -2.
		int tx = (int) (v.getTranslationX() + 0.5f);
		int ty = (int) (v.getTranslationY() + 0.5f);
		int left = v.getLeft() + tx;
		int right = v.getRight() + tx;
		int top = v.getTop() + ty;
		int bottom = v.getBottom() + ty;

		// All four edges count as inside, including the right and bottom ones.
		return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
	}
}
