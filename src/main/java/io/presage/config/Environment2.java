package io.presage.config;

import android.content.Context;

/**
 * The host application the SDK runs in: its context and package name.
 */
public class Environment2 {

    private Context context;

    private String packageName;

    /**
     * Until setup is called, both fields are null.
     */
    public void setup(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
