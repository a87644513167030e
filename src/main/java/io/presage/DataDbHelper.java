package io.presage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.presage.model.tracking.IpTrackEvent;

/**
 * The SDK's collected data: the IP tracker events.
 */
public class DataDbHelper extends SQLiteOpenHelper {

    public DataDbHelper(Context context) {
        // Version 1. onUpgrade does nothing, so raising this number leaves the existing table
        // unchanged.
        super(context, "presage_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // There is no key or constraint, so an event saved twice is stored twice.
        database.execSQL("CREATE TABLE ip_tracker (timestamp INTEGER, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void saveIpTrackEvent(IpTrackEvent event) {
        ContentValues values = new ContentValues();
        values.put("timestamp", event.getTimestamp());
        values.put("type", event.getType());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // ignored here.
        getWritableDatabase().insert("ip_tracker", null, values);
    }
}
