/*
 * Reports whether the device's Wi-Fi radio is switched on, which is not the same as having a Wi-Fi
 * connection.
 */
package music.wish.player.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils
{
	public static boolean isWifiEnabled(Context context)
	{
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}
}
