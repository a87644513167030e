package io.presage;

/**
 * Callbacks from PresageAdvertising, always delivered on the main thread.
 */
public interface AdListener {
    
    /**
     * Ad is available
     */
    void onAdAvailable();

    /**
     * Ad is not available
     */
    void onAdNotAvailable();

    /**
     * Error with the Ad
     * @param errorCode error code
     */
    void onAdError(int errorCode);

    /**
     * Ad has been loaded by the SDK
     */
    void onAdLoaded();

    /*
     * Ad has been closed
     */
    void onAdClosed();

    /*
     * Ad has been displayed to the user
     */
    void onAdDisplayed();
    
}
