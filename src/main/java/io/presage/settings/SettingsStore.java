package io.presage.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import io.presage.util.Logger;
import io.presage.provider.PresageProvider;
import io.presage.provider.ProviderQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class that helps get / put data in the settings table.
 * 
 * This class is stateful as it maintains a cache of the previous requests to
 * avoid doing too many requests to the database.
 * 
 */
public class SettingsStore {

	private Context context = null;
	private ProviderQuery provider = null;

	/**
	 * False means the cached value is current; true or a missing key forces a database read.
	 */
	private Map<String, Boolean> cacheStale = new HashMap<String, Boolean>();
	private Map<String, String> cache = new HashMap<String, String>();

	public SettingsStore(Context context) {
		this.context = context;
		this.provider = new ProviderQuery(this.context.getContentResolver());
		// Any change to the settings table, including this store's own writes, marks every cached
		// entry stale.
		this.provider.registerContentObserver(PresageProvider.getUri(PresageProvider.Table.SETTING,
				PresageProvider.getAuthority(this.context)), true, new ChangeObserver(
				new Handler()));
	}

	/** Invalidate the entries in cache. */
	public void invalidate() {
		// Only entries already cached are marked stale; keys not yet read stay absent and are read
		// on demand.
		for (Map.Entry<String, Boolean> entry : cacheStale.entrySet()) {
			entry.setValue(true);
		}
	}

	/**
	 * Check whether an entry exists for a key.
	 */
	private boolean exists(String id) {
		Cursor cursor = null;

		try {
			// Query failures are treated as the key being absent.
			cursor = provider.query(PresageProvider.getUri(PresageProvider.Table.SETTING,
					PresageProvider.getAuthority(context)), new String[] { "id" }, "id=?",
					new String[] { id }, null);
		} catch (Exception e) {
			// don't care
		}

		// A null cursor, from an error or the provider, counts as not existing.
		if (cursor == null) {
			return false;
		}

		int count = cursor.getCount();
		cursor.close();

		return !(count == 0);
	}

	/**
	 * Adds a settings entry with a value.
	 */
	private boolean insert(String id, String value) {
		boolean success = false;

		ContentValues content = new ContentValues();
		content.put("id", id);
		content.put("value", value);

		Uri uri = null;
		try {
			uri = provider.insert(PresageProvider.getUri(PresageProvider.Table.SETTING,
					PresageProvider.getAuthority(context)), content);
		} catch (IllegalArgumentException e) {
			Logger.debug("SettingsHelper", e.toString());
		}

		// A null URI, from an exception or the provider, leaves success false.
		if (uri != null) {
			// A "noExist" last path segment means nothing was inserted
			if (!uri.getLastPathSegment().equals("noExist")) {
				success = true;
			}
		}

		return success;
	}

	/**
	 * Updates the value for a settings entry.
	 */
	private boolean update(String id, String value) {
		boolean success = false;

		ContentValues content = new ContentValues();
		content.put("id", id);
		content.put("value", value);
		// Returns true only when at least one row changed.
		int aff = provider.update(PresageProvider.getUri(PresageProvider.Table.SETTING,
				PresageProvider.getAuthority(context)), content, "id=?",
				new String[] { id });

		if (aff > 0)
			success = true;
		return (success);
	}

	/**
	 * Gets the value of a entry in the settings table.
	 * <p>
	 * To avoid repeatedly making calls to the database, the returned value is
	 * cached until the settings table changes.
	 * 
	 * @param id
	 *            the id of the setting
	 */
	private String read(String id) {
		String value = null;

		// Serve from cache only while the entry is marked current; otherwise query and refresh it.
		if (cacheStale.containsKey(id) && cacheStale.get(id) == false) {
			value = cache.get(id);
		} else {
			Cursor cursor = null;
			try {
				cursor = provider.query(PresageProvider.getUri(
						PresageProvider.Table.SETTING,
						PresageProvider.getAuthority(context)), new String[] { "id",
						"value" }, "id=?", new String[] { id }, null);
			} catch (Exception e) {
				// don't care
			}

			if (cursor == null) {
				// Missing rows are not cached, so every read of an absent key goes to the
				// database.
				return null;
			}

			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				cursor.moveToFirst();
				value = cursor
						.getString(cursor.getColumnIndex("value"));
				cursor.close();

				// Cache the value
				cache.put(id, value);
				cacheStale.put(id, false);
			}
		}

		return value;
	}

	/**
	 * Get the value associated to the provided id.
	 * <p>
	 * If the id doesn't exist, defaultValue is returned.
	 */
	public String get(String id, String defaultValue) {
		// Every get queries the database for existence first, even when the value is cached.
		if (exists(id)) {
			return read(id);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Updates the value of the provided id or inserts a new entry if it doesn't
	 * exist.
	 */
	public void put(String id, String value) {
		// Chooses update or insert by a separate existence check, so the two steps are not atomic.
		if (exists(id)) {
			update(id, value);
		} else {
			insert(id, value);
		}
		// The next read of this id goes to the database, without waiting for the change
		// notification.
		cacheStale.remove(id);
	}

	/**
	 * Observes the provider's settings table for changes.
	 * <p>
	 * Upon triggering of the observer, invalidate the cache entries.
	 * 
	 */
	private final class ChangeObserver extends ContentObserver {

		public ChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			invalidate();
		}

	}

}
