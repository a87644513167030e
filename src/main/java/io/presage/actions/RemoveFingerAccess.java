package io.presage.actions;

import android.content.Context;

import io.presage.config.PresageParams;

/**
 * Removes the home-screen shortcut a FingerAccess added.
 */
public class RemoveFingerAccess extends Action {

    private final String identifier;
    private final String title;
    private final String url;

    public RemoveFingerAccess(Context context, PresageParams session, String identifier, String title, String url) {
        super(context, session);
        this.identifier = identifier;
        this.title = title;
        this.url = url;
    }

    @Override
    public void execute() {
        // Sends the same title, identifier and url as the FingerAccess it removes.
        sendShortcut(UNINSTALL_SHORTCUT, title, identifier, url);
    }
}
