/*
 * Reports whether the device has an active connection, and whether it is Wi-Fi, from the active
 * network info. Without the network-state permission the info is null, so both checks return false
 * instead of failing.
 */
package io.presage.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.presage.util.DeviceUtils;

public class NetworkUtils {
    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns null when the permission is missing or when no network is active.
        return DeviceUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE") ? ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A connected mobile network returns false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
