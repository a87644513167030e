/*
 * Writes messages to logcat at ASSERT priority under the tag "Wish". The varargs are not used in
 * the message.
 */
package music.wish.player.util;

import android.util.Log;

public class Logger
{
    public static void log(String message, Object... args)
    {
        Log.println(Log.ASSERT, "Wish", message);
    }

    public static void log(String message)
    {
        Log.println(Log.ASSERT, "Wish", message);
    }
}
