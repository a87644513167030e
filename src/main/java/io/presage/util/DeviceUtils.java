package io.presage.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Device facts the SDK reads: permissions, the device id, the time zone, screen density.
 */
public class DeviceUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Also true when the process calling in over IPC holds the permission, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The fallback user id when there is no advertising id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** "[a, b]", as the bracketed header values ClientInfo writes. */
    public static String formatArray(String[] values) {
        // A null array gives the text null.
        return Arrays.toString(values);
    }

    public static boolean isRestricted(Context context) {
        return context.isRestricted();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5,
        // which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
