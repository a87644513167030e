package io.presage.util;

import android.os.Bundle;

/**
 * A request of one type queued until the SDK is ready; stamped when made. Two requests of the
 * same type are equal, so a queue holds one of each.
 */
public class Request<T> {
    private final T type;
    private final long timestamp;
    private Bundle extras;

    public Request(T type) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    public T getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Equality and hash use only the type; timestamp and extras are ignored, so a set keeps the
     * first request added of each type. The type must not be null, or both methods throw.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Request && type.equals(((Request<?>) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
