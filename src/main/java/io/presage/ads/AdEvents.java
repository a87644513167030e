package io.presage.ads;

import io.presage.AdListener;

/**
 * Events of an ad, as the app receives them.
 */
public interface AdEvents {

    /**
     * Adds nothing to AdListener.
     */
    interface Listener extends AdListener {
    }
}
