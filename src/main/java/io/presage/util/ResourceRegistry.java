/*
 * Singleton registry of objects to notify once pending work is done. onDone calls onDone on each
 * registered Callback and then empties the queue. shouldDefer reports true when the network is
 * down or Settings2 is not initialized.
 */
package io.presage.util;

import android.content.Context;

import io.presage.download.Settings2;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ResourceRegistry implements Callback<Object> {

	private static final ResourceRegistry instance = new ResourceRegistry();

	public static ResourceRegistry getInstance() {
		return instance;
	}

    public static final String logTag = ResourceRegistry.class.getSimpleName();

    private ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<Object>();

    private ResourceRegistry() {

    }

    public boolean shouldDefer(Context context) {
        return !io.presage.config.NetworkUtils.isNetworkConnected(context) || !Settings2.getInstance().isInitialized();
    }

    /**
     * Uniqueness is by equals, checked before adding.
     */
    public void register(Object item) {
        // ensure uniqueness
        if (!items.contains(item)) {
            items.add(item);
        }
    }
    
    /**
	 * Notifies every registered callback, then clears the registry.
	 */
    @Override
    public void onDone() {
        if (items != null) {
            // The queue's iterator is weakly consistent, so registrations during this loop do not
            // throw.
            for (Object item : items) {
                if (item instanceof Callback) {
                    ((Callback) item).onDone();
                }

            }

            if (items != null) items.clear();
        }
    }
}
