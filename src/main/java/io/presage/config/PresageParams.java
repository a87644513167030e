package io.presage.config;

import android.content.Context;

import io.presage.download.ClientInfo;

/**
 * The client info handed to an ad's actions, web views and bridges.
 */
public class PresageParams extends ClientInfo {

    /**
     * Built from context each time. ActionService creates a new one for every action.
     */
    public PresageParams(Context context) {
        super(context);
    }
}
