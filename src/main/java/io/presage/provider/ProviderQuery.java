package io.presage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import io.presage.util.Logger;

/**
 * Calls the content resolver; a failed call gives null (or 0 rows) instead of throwing.
 */
public class ProviderQuery {
    private static final String TAG = "ProviderQuery";

    private final ContentResolver resolver;

    public ProviderQuery(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Null both when the provider throws and when the resolver itself returns null, so callers
     * must check for it.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Logger.error(TAG, "query failed", e);
            return null;
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (Exception e) {
            Logger.error(TAG, "insert failed", e);
            return null;
        }
    }

    /**
     * 0 on failure, which looks the same as an update that matched no rows.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            Logger.error(TAG, "update failed", e);
            return 0;
        }
    }

    /**
     * A failed registration is only logged, and the observer is then never called.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        try {
            resolver.registerContentObserver(uri, notifyForDescendants, observer);
        } catch (Exception e) {
            Logger.error(TAG, "registerContentObserver failed", e);
        }
    }
}
