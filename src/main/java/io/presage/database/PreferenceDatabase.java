/*
 * Wraps a single SQLite file holding a key-value preference table, shared through one process-wide
 * instance. Each query, insert and update opens the writable database on the call. Any schema
 * version change drops the table and recreates it empty.
 */
package io.presage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceDatabase extends SQLiteOpenHelper {
    private static PreferenceDatabase instance;

    private PreferenceDatabase(Context context) {
        super(context, "preference.db", null, 1);
    }

    /**
     * The instance keeps the first context passed in. Later calls return the same object, whatever
     * context they pass.
     */
    public static synchronized PreferenceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // id is the primary key, so inserting an id that already exists fails and insert returns
        // -1. Rows that already exist have to go through updatePreference.
        database.execSQL("CREATE TABLE preference ( id TEXT PRIMARY KEY, value TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS preference");
            onCreate(database);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS preference");
            onCreate(database);
        }
    }

    private synchronized SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public Cursor queryPreferences(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The caller owns the returned cursor and must close it.
        return getDatabase().query("preference", projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insertPreference(ContentValues values) {
        return getDatabase().insert("preference", null, values);
    }

    public int updatePreference(ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update("preference", values, selection, selectionArgs);
    }
}
