package io.presage.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.presage.config.PresageParams;

/**
 * Something an ad does on the device (open a page, start an intent, add a shortcut, ...).
 */
public abstract class Action {

    protected Context context;
    protected PresageParams session;
    /**
     * Null until setName is called. ActionService sets it after Gson builds the action.
     */
    private String name;

    protected Action(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract void execute();

    /** Asks the launcher to add (or remove) a home-screen shortcut opening url. */
    protected void sendShortcut(String broadcast, String title, String identifier, String url) {
        // A null url gives a view intent with no data, which the remove actions may pass.
        Intent target = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        // The identifier is put on the target intent, so the add and remove broadcasts carry the
        // same identifier extra.
        target.putExtra("identifier", identifier);
        Intent intent = new Intent(broadcast);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Asks the launcher not to add a second shortcut when one already exists.
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }

    /**
     * Launcher broadcast actions for adding and removing shortcuts.
     */
    static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
}
