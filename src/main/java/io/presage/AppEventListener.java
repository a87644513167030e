package io.presage;

import io.presage.ads.util.NamedValue;

/**
 * An AdListener that is also told of app events, such as the reward of a rewarded ad.
 */
public interface AppEventListener extends AdListener {

    /**
     * The event arrives as a NamedValue, such as the reward of a rewarded ad.
     */
    void onEvent(NamedValue event);
}
