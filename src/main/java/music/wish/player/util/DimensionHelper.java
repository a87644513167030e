/*
 * Formatting helpers for the UI: dp-to-pixel conversion, clock-style times, compact counters such
 * as "1.5k", the region code, and sharing the playing video's title. formatCount relies on the
 * SUFFIXES table filled in the static block. getCountryCode prefers the region stored in Settings2
 * over the device locale.
 */
package music.wish.player.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;

import music.wish.player.R;
import music.wish.player.WishApplication;

public class DimensionHelper
{
	public static float dpToPx(float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				WishApplication.getInstance().getResources()
						.getDisplayMetrics());
	}

	public static String formatTime(long seconds)
	{

		// Example: 3725 seconds gives hours 1, minutes 2 and seconds 5, printed as "01:02:05".
		// Under an hour the hour field is dropped, so 65 gives "01:05".
		long hours = seconds / 3600;
		long minutes = (seconds / 60) % 60;
		seconds = seconds % 60;

		StringBuilder string = new StringBuilder();

		if (hours > 0)
		{
			if (hours < 10)
				string.append("").append("0");
			string.append(hours + ":");
		}

		if (minutes < 10)
			string.append("0");
		string.append(minutes + ":");

		if (seconds < 10)
			string.append("0");
		string.append(seconds);

		return string.toString();
	}

	/**
	 * Returns the country code in iso3166-1, or null if none is known
	 */
	public static String getCountryCode()
	{
		String result = "";
		if(Settings2.getRegionCode().equals(""))
		{
			result = WishApplication.getAppContext().getResources().getConfiguration()
					.locale.getCountry();
		}
		else
		{
			result = Settings2.getRegionCode();
		}
		
		// When both sources give an empty region, the result becomes null, so callers get null
		// rather than an empty code.
		if(result.isEmpty())
		{
			result = null;
		}
		
		return result;
	}

	/**
	 * Maps each power of a thousand to its suffix. floorEntry picks the largest key not above the
	 * value.
	 */
	private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<Long, String>();

	static
	{
		SUFFIXES.put(1_000L, "k");
		SUFFIXES.put(1_000_000L, "M");
		SUFFIXES.put(1_000_000_000L, "B");
		SUFFIXES.put(1_000_000_000_000L, "T");
		SUFFIXES.put(1_000_000_000_000_000L, "P");
		SUFFIXES.put(1_000_000_000_000_000_000L, "E");
	}

	/**
	 * Formats the given counter to a readable text (e.g 1 000 -> 1k)
	 */
	public static String formatCount(long value)
	{
		//Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
		if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
		// Negative values are formatted as their magnitude with a leading minus.
		if (value < 0) return "-" + formatCount(-value);
		if (value < 1000) return Long.toString(value); //deal with easy case

		Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
		Long divideBy = e.getKey();
		String suffix = e.getValue();

		// Example: 1500 uses 1000 and "k", and truncated = 1500 / 100 = 15, shown as "1.5k". 2000
		// gives 20, whose decimal part is zero, so "2k". 123456 gives 1234, which is not under
		// 100, so "123k".
		long truncated = value / (divideBy / 10); //the number part of the output times 10
		boolean hasDecimal = truncated < 100
				&& (truncated / 10d) != (truncated / 10);
		return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
	}

	/**
	 * Shares the title of the current video (uses twitter if available)
	 */
	public static void shareVideo(Context context)
	{
		String postText = context.getString(R.string.twitter_message);

		String title = WishApplication.getYouTubePlayerView().getCurrentVideo().getTitle() != null ?
				WishApplication.getYouTubePlayerView().getCurrentVideo().getTitle() : "";
		// The first "@" in the message template takes the title, quoted so that "$" or "\" in it
		// stay literal. The second "@" takes the package name.
		postText = postText.replaceFirst("@", Matcher.quoteReplacement(title));
		postText = postText.replaceFirst("@", WishApplication.getInstance().getApplicationContext().getPackageName());

		//tweet text intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, postText);

		// Narrow down to official Twitter app, if available:
		List<ResolveInfo> matches = WishApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean found = false;
		for (ResolveInfo info : matches)
		{
            // The first matching activity whose package starts with the Twitter app's name is
            // targeted directly.
            if (info.activityInfo.packageName.startsWith("com.twitter.android"))
            {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
		}

        // Without that app, a web intent URL carrying the encoded text is opened instead.
        if (!found)
        {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(postText));
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

		context.startActivity(intent);
	}

}
