/*
 * Base for monitors: holds the listener subclasses notify and declares start.
 */
package io.presage.monitor;

public abstract class MonitorBase {
    protected ActivityListener listener;

    public MonitorBase(ActivityListener listener) {
        this.listener = listener;
    }

    public abstract void start();
}
