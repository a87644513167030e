package io.presage;

/**
 * Told when something starts and when it stops.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();
}
