package io.presage.common;

import android.content.Context;

/**
 * The app's storage for the SDK's files, one per process.
 */
public class FileStorage {

    private static FileStorage instance;

    private final Context context;

    private FileStorage(Context context) {
        this.context = context;
    }

    public static synchronized FileStorage getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity. Contexts passed on
            // later calls are ignored.
            instance = new FileStorage(context.getApplicationContext());
        }
        return instance;
    }
}
