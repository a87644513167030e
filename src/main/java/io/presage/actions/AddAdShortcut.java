package io.presage.actions;

import android.content.Context;

import io.presage.ads.Ad;
import io.presage.config.PresageParams;

/**
 * Adds a home-screen shortcut for an ad: its params "identifier", "icon_name" and "url".
 */
public class AddAdShortcut extends Action {

    private final Ad ad;

    public AddAdShortcut(Context context, PresageParams session, Ad ad) {
        super(context, session);
        this.ad = ad;
    }

    @Override
    public void execute() {
        // Without an ad, no broadcast is sent.
        if (ad != null) {
            // The icon_name param becomes the shortcut's title. A missing param passes null.
            sendShortcut(INSTALL_SHORTCUT, ad.get("icon_name", String.class), ad.get("identifier", String.class),
                    ad.get("url", String.class));
        }
    }
}
