package io.presage.actions;

import android.content.Context;
import android.content.Intent;

import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.net.URISyntaxException;

/**
 * Starts the activity an intent URI ("intent:...#Intent;...;end") describes.
 */
public class StartIntentFromUri extends Action {

    private final String intentUri;

    public StartIntentFromUri(Context context, PresageParams session, String intentUri) {
        super(context, session);
        this.intentUri = intentUri;
    }

    @Override
    public void execute() {
        try {
            // URI_INTENT_SCHEME parses the "intent:" form. A null uri throws NullPointerException,
            // which is caught below.
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ActivityNotFoundException is a RuntimeException and is not caught here.
            // ActionExecutor logs it.
            context.startActivity(intent);
        } catch (URISyntaxException | NullPointerException e) {
            Logger.warn("StartIntentFromUri", "bad intent uri " + intentUri);
        }
    }
}
