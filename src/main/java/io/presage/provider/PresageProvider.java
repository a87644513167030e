package io.presage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import io.presage.database.PreferenceDatabase;
import io.presage.database.ProfigDatabase;

/**
 * The SDK's content provider: the settings table (PreferenceDatabase) and the stored profig JSON
 * (ProfigDatabase). Its authority is the host package name plus ".PresageProvider"; the API key is
 * the host manifest's "presage_key" meta-data.
 */
public class PresageProvider extends ContentProvider {

    public enum Table {
        SETTING
    }

    public enum UriType {
        PROFIG_JSON
    }

    /**
     * Null when the package is not found, the manifest has no meta-data, or presage_key is absent.
     * A non-string value, such as a number, comes back as its String.valueOf text.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("presage_key");
            return key == null ? null : String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".PresageProvider";
    }

    /**
     * Every table gives the same setting URI; the table argument is not read.
     */
    public static Uri getUri(Table table, String authority) {
        return Uri.parse("content://" + authority + "/setting");
    }

    /**
     * Every type gives the profig_json URI; the type argument is not read.
     */
    public static Uri buildUri(UriType type, String authority) {
        return Uri.parse("content://" + authority + "/profig_json");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Routes only by the last path segment, so any URI not ending in setting goes to the profig
     * store.
     */
    private boolean isSetting(Uri uri) {
        return "setting".equals(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The profig branch ignores projection, selection and sort order and reads only the
        // raw_string row.
        Cursor cursor = isSetting(uri)
                ? PreferenceDatabase.getInstance(getContext()).queryPreferences(projection, selection, selectionArgs, sortOrder)
                : ProfigDatabase.getInstance(getContext()).queryProfig("raw_string");
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = isSetting(uri)
                ? PreferenceDatabase.getInstance(getContext()).insertPreference(values)
                : ProfigDatabase.getInstance(getContext()).insertProfig(values);
        // -1 from either store means the insert failed. The caller then gets a URI ending in
        // noExist, and no change is notified.
        if (id == -1) {
            return Uri.withAppendedPath(uri, "noExist");
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the settings table can be updated; a profig URI reports 0 rows.
        if (!isSetting(uri)) {
            return 0;
        }
        int count = PreferenceDatabase.getInstance(getContext()).updatePreference(values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted; every call reports 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
