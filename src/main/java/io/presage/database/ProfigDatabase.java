/*
 * Stores config values as key-value rows, plus a table of API keys by package, in one SQLite file
 * behind a single shared instance. Values are read one fixed key at a time. A write replaces any
 * earlier row with the same key. A schema version change drops both tables and recreates them
 * empty.
 */
package io.presage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class ProfigDatabase extends SQLiteOpenHelper {
    private static ProfigDatabase instance;

    /**
     * The instance keeps the first context passed in, and later calls return that same instance.
     */
    public static synchronized ProfigDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ProfigDatabase(context);
        }
        return instance;
    }

    private ProfigDatabase(Context context) {
        super(context, "presage.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE profig (k TEXT, v TEXT)");
        // package is the primary key of apikey, so the table keeps one row per package.
        database.execSQL("CREATE TABLE apikey (package TEXT PRIMARY KEY, apikey TEXT, update_time REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS profig");
            db.execSQL("DROP TABLE IF EXISTS apikey");
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS profig");
            db.execSQL("DROP TABLE IF EXISTS apikey");
            onCreate(db);
        }
    }

    public Cursor queryProfig(String key) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("profig");
        // Only these seven keys build a query. Each adds a fixed WHERE clause with no arguments,
        // so the key text itself never goes into the SQL.
        switch (key) {
            case "ads_optin":
                queryBuilder.appendWhere("k = 'ads_optin'");
                break;
            case "launch_optin":
                queryBuilder.appendWhere("k = 'launch_optin'");
                break;
            case "ads_timeout":
                queryBuilder.appendWhere("k = 'ads_timeout'");
                break;
            case "data_optin_v21":
                queryBuilder.appendWhere("k = 'data_optin_v21'");
                break;
            case "raw_string":
                queryBuilder.appendWhere("k = 'raw_string'");
                break;
            case "aaid":
                queryBuilder.appendWhere("k = 'aaid'");
                break;
            case "apikey":
                queryBuilder.appendWhere("k = 'apikey'");
                break;
            default:
                // Unknown keys are not queried.
                return cursor;
        }
        // The cursor holds only the v column, and the caller must close it.
        cursor = queryBuilder.query(getDatabase(), new String[]{"v"}, null, null, null, null, null);
        return cursor;
    }

    public synchronized SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public long insertProfig(ContentValues contentValues) {
        // An empty set of values writes nothing and returns -1, the same value a failed insert
        // returns.
        if (contentValues.keySet().size() == 0) {
            return -1;
        }
        SQLiteDatabase database = getDatabase();
        // Rows with the same k are deleted first, so any key written through here keeps a single
        // row. Inserting ads_timeout twice leaves only the second value.
        database.execSQL("DELETE FROM profig WHERE k = ?", new Object[]{String.valueOf(contentValues.get("k"))});
        return database.insert("profig", null, contentValues);
    }

    public void clearProfig() {
        getDatabase().delete("profig", null, null);
    }
}
