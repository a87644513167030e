package io.presage.actions;

import android.content.Context;

import io.presage.config.PresageParams;

/**
 * Adds a home-screen shortcut titled title that opens url.
 */
public class FingerAccess extends Action {

    private final String identifier;
    private final String title;
    private final String icon;
    private final String url;

    public FingerAccess(Context context, PresageParams session, String identifier, String title, String icon,
            String url) {
        super(context, session);
        this.identifier = identifier;
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    @Override
    public void execute() {
        // icon is stored but not put in the broadcast. Only the title, identifier and url are
        // sent.
        sendShortcut(INSTALL_SHORTCUT, title, identifier, url);
    }
}
