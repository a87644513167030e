package io.presage.util;

import android.util.Log;

/**
 * The SDK's log: one method per level, each a tag and a message, some with a Throwable.
 */
public class Logger {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable t) {
        Log.i(tag, message, t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * The message goes through String.valueOf, so a null message is logged as the text null.
     */
    public static void logException(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    /**
     * Logged at warn level, with null turned into the text null.
     */
    public static void logMessage(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
