/*
 * Builds an explicit intent that starts the given activity class from the context.
 */
package music.wish.player.util;

import android.content.Context;
import android.content.Intent;

public class IntentHelper
{
	public static Intent createIntent(Context context, Class activity)
	{
		return new Intent(context, activity);
	}
}
