/*
 * Context helpers that cover three tasks. getApplication resolves the Application from an
 * Activity, Application or Service. handleIpTrackerBundle stores an IP tracking event from a
 * Bundle addressed to this package. tryIncrementDailyCount keeps a per-day counter in the
 * "presage" SharedPreferences under "profig_counter", stored as "dd/MM/yyyy_N", and reports when
 * the count has reached 10.
 */
package io.presage.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import io.presage.DataDbHelper;
import io.presage.model.tracking.IpTrackEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContextUtils {

	public static final String logTag = ContextUtils.class.getSimpleName();

	/**
	 * Returns null for a null context and for any other Context type, such as a wrapper that is
	 * none of the three.
	 */
	public static Application getApplication(Context context) {
		if (context == null) {
			return null;
		} else if (context instanceof Activity) {
			Logger.verbose(logTag, "the context is an activity");
			return ((Activity) context).getApplication();
		} else if (context instanceof Application) {
			Logger.verbose(logTag, "the context is an application");
			return (Application) context;
		} else if (context instanceof Service) {
			Logger.verbose(logTag, "the context is a service");
			return ((Service) context).getApplication();
		} else {
			Logger.verbose(logTag, "the context is of type unknown");
			return null;
		}
	}

	public static boolean handleIpTrackerBundle(Context context, DataDbHelper dbHelper, Bundle bundle) {
		if (context == null || dbHelper == null || bundle == null) return false;

		final String packageName = context.getPackageName();
		String bundlePackageName = bundle.getString("package");
		// A missing "package" entry rejects the bundle; a match ignores case.
		if (bundlePackageName == null || !bundlePackageName.equalsIgnoreCase(packageName)) {
			return false;
		}

		// Bundle.getLong yields 0 when the key is absent.
		long timestamp = bundle.getLong("ipTrackerTimestamp");
		String trackerType = bundle.getString("ipTrackerType");
		IpTrackEvent event = new IpTrackEvent(timestamp, trackerType);

		dbHelper.saveIpTrackEvent(event);

        // A "No_Connection" event is still saved, but the method reports false for it.
        return !event.getType().equals("No_Connection");
    }

	/**
	 * Returns true only when today's stored count is already at least 10, and that path never
	 * writes. With increment false, the counter is only read.
	 */
	public static boolean tryIncrementDailyCount(Context context, boolean increment) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				"dd/MM/yyyy");
		String simpleToday = sdf.format(new Date());
		Date dateSimpleToday = null;

		boolean maxReached = false;

		try {

			// Formatting and then parsing drops the time of day, so today's Date equals a stored
			// day parsed with the same pattern.
			dateSimpleToday = sdf.parse(simpleToday);

		} catch (ParseException e) {

			Logger.warn(logTag, "parse today error");
			return maxReached;

		}

		SharedPreferences pref = context.getSharedPreferences("presage", Context.MODE_PRIVATE);

		String profigCounterInfo = pref.getString("profig_counter", null);

		if (profigCounterInfo == null) {

			if (increment) {

				pref.edit()
						.putString("profig_counter",
								String.format("%s_%d", simpleToday, 1)).commit();

			}

		} else {

			// split never returns null; any value without exactly one "_" restarts the counter at
			// today with 1 when incrementing.
			String[] datePart = profigCounterInfo.split("_");
			if (datePart == null || datePart.length != 2) {

				if (increment) {

					pref.edit()
							.putString("profig_counter",
									String.format("%s_%d", simpleToday, 1))
							.commit();

				}

				return maxReached;

			}
			String savedDay = datePart[0];

			Date dateSavedDay = null;

			try {

				dateSavedDay = sdf.parse(savedDay);

			} catch (ParseException e) {

				Logger.debug(logTag, "parse date error", e);

				if (increment) {

					pref.edit()
							.putString("profig_counter",
									String.format("%s_%d", simpleToday, 1))
							.commit();

				}

				return maxReached;

			}

			Logger.debug(logTag, "simple today " + dateSimpleToday);
			Logger.debug(logTag, "profig saved date " + dateSavedDay);

			// For the same day, a stored 9 is below 10, so 10 is written and false returned; the
			// next call reads 10 and returns true. This allows ten increments per day.
			if (dateSimpleToday.equals(dateSavedDay)) {

				int nbOfDay = 0;

				try {

					nbOfDay = Integer.parseInt(datePart[1]);

				} catch (Exception e) {

					Logger.debug(logTag, "parse number error", e);

					if (increment) {

						pref.edit()
								.putString("profig_counter",
										String.format("%s_%d", simpleToday, 1))
								.commit();

					}

					return maxReached;

				}

				if (nbOfDay >= 10) {

					maxReached = true;

					return maxReached;
				}

				if (increment) {
					pref.edit()
							.putString("profig_counter",
									String.format("%s_%d", simpleToday,
											nbOfDay + 1)).commit();

				}

			} else if (dateSimpleToday.after(dateSavedDay)) {

				// A new day restarts the count at 1.
				if (increment) {
					pref.edit()
							.putString("profig_counter",
									String.format("%s_%d", simpleToday, 1))
							.commit();

				}

			} else if (dateSimpleToday.before(dateSavedDay)) {

				// A clock earlier than the stored day also restarts the count at 1.
				Logger.warn(logTag, "time turns back, wired");

				if (increment) {
					pref.edit()
							.putString("profig_counter",
									String.format("%s_%d", simpleToday, 1))
							.commit();

				}

			}

		}
		return maxReached;
	}

}
