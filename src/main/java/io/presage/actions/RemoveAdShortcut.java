package io.presage.actions;

import android.content.Context;

import io.presage.config.PresageParams;

/**
 * Removes the home-screen shortcut an AddAdShortcut added.
 */
public class RemoveAdShortcut extends Action {

    private final String identifier;
    private final String iconName;

    public RemoveAdShortcut(Context context, PresageParams session, String identifier, String iconName) {
        super(context, session);
        this.identifier = identifier;
        this.iconName = iconName;
    }

    @Override
    public void execute() {
        // Sends the title and identifier with no url, so the target intent has no data.
        sendShortcut(UNINSTALL_SHORTCUT, iconName, identifier, null);
    }
}
