package io.presage.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.presage.config.PresageParams;

/**
 * Opens a URL in the browser.
 */
public class OpenBrowser extends Action {

    private final String url;

    public OpenBrowser(Context context, PresageParams session, String url) {
        super(context, session);
        this.url = url;
    }

    @Override
    public void execute() {
        // Uri.parse throws NullPointerException on a null url, and ActionExecutor then logs the
        // failure.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
